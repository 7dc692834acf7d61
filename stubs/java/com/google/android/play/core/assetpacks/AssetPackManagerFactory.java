package com.google.android.play.core.assetpacks;

import android.content.Context;

/**
 * Stand-in for Play asset delivery's AssetPackManagerFactory (served only from Google's Maven).
 */
public class AssetPackManagerFactory
{
    public static AssetPackManager getInstance(Context context)
    {
        return new AssetPackManager();
    }
}
