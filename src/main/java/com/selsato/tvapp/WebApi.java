/*
 * Makes one HTTP request and returns the whole response body as a string. When the status is not
 * 200, it reads the error stream, so error bodies are returned too. Any exception makes it return
 * whatever was read so far, often "" and never null. All callers share one lazily created
 * instance.
 */
package com.selsato.tvapp;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebApi {
    private static WebApi webApi;

    /**
     * Creates the shared instance on the first call and returns the same one afterwards.
     */
    public static final WebApi getInstance() {
        if (webApi == null) {
            webApi = new WebApi();
        }
        return webApi;
    }

    public String webcall(Context ctx, String link, String methodType) {

        String content = "";
        StringBuffer response = new StringBuffer();
        try {
            Log.e("url", link);

            URL u = new URL(link);
            HttpURLConnection connection = (HttpURLConnection) u.openConnection();
            connection.setRequestMethod(methodType);

            // Limits only the connection phase to 20 seconds; the code sets no read timeout.
            connection.setConnectTimeout(20000);
            InputStreamReader read;
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                read = new InputStreamReader(connection.getInputStream());
            } else {
                read = new InputStreamReader(connection.getErrorStream());
            }

            BufferedReader buff = new BufferedReader(read);
            int i;
            // Reads one character at a time. InputStreamReader decodes the bytes with the platform
            // default charset.
            while ((i = buff.read()) != -1) {
                response.append((char) i);
            }

            read.close();
            connection.disconnect();
            content = response.toString();
            Log.e("response ", content);
        } catch (Exception e) {
            content = response.toString();
            Log.e("Error Message", content);

        }

        return content;
    }
}
