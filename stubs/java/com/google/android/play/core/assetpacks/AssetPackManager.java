package com.google.android.play.core.assetpacks;

import java.io.File;

/**
 * Stand-in for Play asset delivery's AssetPackManager (served only from Google's Maven). Packs
 * are folders named after the pack inside the folder that the system property
 * "saol.assetpacks" names; a pack that is not there answers null, as before delivery.
 */
public class AssetPackManager
{
    public static final String PACKS_FOLDER_PROPERTY = "saol.assetpacks";

    public AssetPackLocation getPackLocation(String packName)
    {
        String packsFolder = System.getProperty(PACKS_FOLDER_PROPERTY);
        if (packsFolder == null)
            return null;
        File pack = new File(packsFolder, packName);
        return pack.isDirectory() ? new AssetPackLocation(pack.getAbsolutePath()) : null;
    }
}
