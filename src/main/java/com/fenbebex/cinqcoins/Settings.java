package com.fenbebex.cinqcoins;

/**
 * The restaurant's fixed settings. address and homeImgId belong to branch 739, address2 and
 * homeImgId2 to branch 796; eventId and eventId2 are their promotion categories.
 */
public class Settings {
    public static String address = "12 Rue Lamarre, Pétion-Ville";
    public static String address2 = "45 Route de Delmas, Delmas";
    public static String dominantColor = "#C62828";
    public static String textColor = "#FFFFFF";
    public static int homeImgId = R.drawable.home_bg;
    public static int homeImgId2 = R.drawable.home_bg2;
    // Pickup first, then delivery, as the checkout switch reads them.
    public static String[] deliveryMethods = {"A Emporter", "Livraison"};
    public static boolean deliveryEnabled = true;
    public static String eventId = "101";
    public static String eventId2 = "102";
}
