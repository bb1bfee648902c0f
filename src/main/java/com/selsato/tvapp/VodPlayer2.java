/*
 * Reads the item from upper-case extras, treats TYPE serie as a series and sends has_mkv=0.
 * Everything else, the endpoints and the position reports included, comes from VodPlayer.
 */
package com.selsato.tvapp;

/**
 * The player for streams without mkv, opened with the upper-case extras (TYPE vod|serie, CODE,
 * SERVER, SEASON, EPISODE) of MovieDetails and SerieEpisodes; it plays as VodPlayer does.
 */
public class VodPlayer2 extends VodPlayer {

    @Override
    protected String code() {
        return getIntent().getStringExtra("CODE");
    }

    @Override
    protected boolean isSerie() {
        // The literal is compared first, so a missing TYPE counts as a movie.
        return "serie".equals(getIntent().getStringExtra("TYPE"));
    }

    @Override
    protected String season() {
        return getIntent().getStringExtra("SEASON");
    }

    @Override
    protected String episode() {
        return getIntent().getStringExtra("EPISODE");
    }

    @Override
    protected String hasMkv() {
        return "0";
    }
}
