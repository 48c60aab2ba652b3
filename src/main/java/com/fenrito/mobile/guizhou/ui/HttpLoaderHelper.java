package com.fenrito.mobile.guizhou.ui;

public class HttpLoaderHelper {
}
