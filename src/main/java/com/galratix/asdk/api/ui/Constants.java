package com.galratix.asdk.api.ui;

public final class Constants {

    private Constants() {
    }

    public static final String URL_GAME_STORE_GENERAL = "http://www.appstore-general.example/app/-/appstore/download/";
    public static final String URL_GAME_STORE_ADULT = "http://www.appstore-adult.example/app/-/appstore/download/";

}
