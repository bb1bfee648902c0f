// The backend stand-in for the service's servers, for running the app on this machine:
// builds its XML answers, <?xml ...?><root>...</root>, with the text escaped.
package stubs;

final class Xml {
    private final StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>");

    Xml open(String tag) {
        out.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        out.append("</").append(tag).append('>');
        return this;
    }

    /** One element holding the text of value (empty for null). */
    Xml el(String tag, Object value) {
        open(tag);
        for (char c : String.valueOf(value == null ? "" : value).toCharArray()) {
            switch (c) {
                case '<' -> out.append("&lt;");
                case '>' -> out.append("&gt;");
                case '&' -> out.append("&amp;");
                case '"' -> out.append("&quot;");
                default -> out.append(c);
            }
        }
        return close(tag);
    }

    /** An element tag holding children given as name, value, name, value... */
    Xml row(String tag, Object... children) {
        open(tag);
        for (int i = 0; i < children.length; i += 2) {
            el((String) children[i], children[i + 1]);
        }
        return close(tag);
    }

    @Override
    public String toString() {
        return out + "</root>";
    }
}
