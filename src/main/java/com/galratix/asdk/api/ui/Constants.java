/*
 * Holds the base URLs of the download pages for the general and adult stores. The private
 * constructor prevents instances.
 */
package com.galratix.asdk.api.ui;

public final class Constants {

    private Constants() {
    }

    public static final String URL_GAME_STORE_GENERAL = "https://www.appstore-general.example/app/-/appstore/download/";
    public static final String URL_GAME_STORE_ADULT = "https://www.appstore-adult.example/app/-/appstore/download/";

}
