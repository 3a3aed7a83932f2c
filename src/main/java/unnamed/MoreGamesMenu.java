/*
 * Drives an in-game catalog screen configured entirely from application properties. The
 * constructor probes the profile, then loadConfig chooses a purchase mode from MG_Impl, parses
 * MG_PRODUCTS into product ids and fills parallel arrays of images, buy and catalog URIs,
 * availability flags and text ids; any unusable setting sets the static disabled flag instead.
 * reset must be called before showing the screen. After that, update handles one frame of input
 * and paint draws it. Both switch on the same three sub-states: a pending platform request
 * awaiting confirmation, an information message, or browsing products. update returns true when
 * the user leaves with the soft key.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

public final class MoreGamesMenu {
    public Image[] productImages = null;
    /**
     * Parallel per-product arrays share one index, so selectedIndex addresses all of them at once.
     */
    public String[] productIds = null;
    public String[] buyUris = null;
    public String[] catalogUris = null;
    public int[] titleIds = null;
    public int[] descriptionIds = null;
    public int[] buyLabelIds = null;
    public int[] catalogLabelIds = null;
    public static boolean[] hasCatalog = null;
    public static boolean[] hasBuy = null;
    /**
     * 0 none, 1 message only, 2 buy or catalog link when present, 3 buy link plus catalog link or
     * message.
     */
    public byte purchaseMode = 0;
    private int selectedIndex;
    /**
     * 0 highlights the buy button, 1 the catalog button.
     */
    private int buyChoice = 1;
    public boolean hasBuyButton;
    public boolean hasCatalogButton;
    public static boolean disabled = false;
    /**
     * 1 by default, 0 for a MIDP-1.0 profile, and 2 when that profile also has the probed class.
     */
    private static byte profileLevel = 1;
    private static MIDlet midlet;
    private boolean requestPending = false;
    private boolean platformPending = false;
    private String pendingUri;

    public MoreGamesMenu(MIDlet midlet) {
        MoreGamesMenu.midlet = midlet;
        String midletVersion;
        // A missing profile property leaves the default level 1.
        if ((midletVersion = MoreGamesMenu.midlet.getAppProperty("MicroEdition-Profile")) != null && midletVersion.equals("MIDP-1.0")) {
            profileLevel = 0;
        }
        if (profileLevel == 0) {
            try {
                // Only MIDP-1.0 devices are probed; any exception, such as the class being absent,
                // keeps level 0.
                Class.forName("com.sprintpcs.util.System");
                profileLevel = 2;
            } catch (Exception ignored) {
            }
        }
        this.loadConfig();
    }

    private void loadConfig() {
        String appProperty;
        // "off" is compared case-sensitively, while the mode names below are lower-cased first.
        if ((appProperty = midlet.getAppProperty("MG_Impl")) != null && !appProperty.equals("off")) {
            // "static" always maps to mode 1, and "wapstatic" does too on a level-0 profile; "wap"
            // needs a non-zero level or the menu is disabled. For example, "WAP" with level 1
            // gives mode 2.
            if (appProperty.toLowerCase().equals("static") || (appProperty.toLowerCase().equals("wapstatic") && profileLevel == 0)) {
                purchaseMode = 1;
            } else if (appProperty.toLowerCase().equals("wap") && profileLevel != 0) {
                purchaseMode = 2;
            } else if (appProperty.toLowerCase().equals("wapstatic")) {
                purchaseMode = 3;
            } else {
                disabled = true;
                return;
            }
            this.productIds = this.parseProducts(midlet.getAppProperty("MG_PRODUCTS"));
            // With no accepted ids the menu is disabled before any per-product array is allocated,
            // so paint and update must not run.
            if (this.productIds == null || this.productIds.length <= 0) {
                disabled = true;
                return;
            }
            this.productImages = new Image[this.productIds.length];
            this.buyUris = new String[this.productIds.length];
            this.catalogUris = new String[this.productIds.length];
            hasCatalog = new boolean[this.productIds.length];
            hasBuy = new boolean[this.productIds.length];

            for (int i = 0; i < this.productIds.length; ++i) {
                // A product's buy and catalog URIs come from properties named after its id; a
                // missing property turns off that link.
                this.buyUris[i] = midlet.getAppProperty("MG_BUYURI_" + this.productIds[i]);
                this.catalogUris[i] = midlet.getAppProperty("MG_CATURI_" + this.productIds[i]);
                if (this.buyUris[i] == null) {
                    hasBuy[i] = false;
                } else {
                    hasBuy[i] = true;
                }

                if (this.catalogUris[i] == null) {
                    hasCatalog[i] = false;
                } else {
                    hasCatalog[i] = true;
                }

                try {
                    // The image name is the lower-cased id plus .png; a failed load leaves null
                    // and paint shows the title text instead.
                    this.productImages[i] = Image.createImage("/" + this.productIds[i].toLowerCase() + ".png");
                } catch (Exception ignored) {
                }
            }

        } else {
            disabled = true;
        }
    }

    /**
     * Also fills the four text-id arrays in step with the returned ids as a side effect.
     */
    private String[] parseProducts(final String list) {
        if (list != null && !list.equals("")) {
            String[] products = null;
            Vector<String> vector = new Vector<>();
            String remaining = list;
            do {
                // Splits on commas and keeps a token only if it has exactly three characters and
                // occurs in the allowed list. Because tokens contain no comma, only the four
                // listed codes pass, duplicates included. For example, "PRO, TET,XYZ" yields just
                // PRO: " TET" has four characters and XYZ is not listed.
                if (remaining.indexOf(',') != -1) {
                    final String token = remaining.substring(0, remaining.indexOf(','));
                    if (token.length() == 3 && "F08,PRO,TET,LOG".indexOf(token) != -1) {
                        vector.addElement(token);
                    }
                    remaining = remaining.substring(remaining.indexOf(',') + 1);
                } else {
                    if (remaining.length() == 3 && "F08,PRO,TET,LOG".indexOf(remaining) != -1) {
                        vector.addElement(remaining);
                    }
                    remaining = null;
                }
            } while (remaining != null);
            // An all-rejected list gives zero-length arrays rather than null; loadConfig treats
            // both the same.
            products = new String[vector.size()];
            this.titleIds = new int[vector.size()];
            this.descriptionIds = new int[vector.size()];
            this.buyLabelIds = new int[vector.size()];
            this.catalogLabelIds = new int[vector.size()];

            for (int i = 0; i < products.length; ++i) {
                products[i] = vector.elementAt(i);
                if (products[i].equals("F08")) {
                    this.titleIds[i] = 91;
                    this.descriptionIds[i] = 92;
                    this.buyLabelIds[i] = 90;
                    this.catalogLabelIds[i] = 93;
                } else if (products[i].equals("PRO")) {
                    this.titleIds[i] = 94;
                    this.descriptionIds[i] = 95;
                    this.buyLabelIds[i] = 90;
                    this.catalogLabelIds[i] = 96;
                } else if (products[i].equals("TET")) {
                    this.titleIds[i] = 97;
                    this.descriptionIds[i] = 98;
                    this.buyLabelIds[i] = 90;
                    this.catalogLabelIds[i] = 99;
                } else if (products[i].equals("LOG")) {
                    this.titleIds[i] = 144;
                    this.descriptionIds[i] = 145;
                    this.buyLabelIds[i] = 90;
                    this.catalogLabelIds[i] = 146;
                }
            }

            return products;
        } else {
            return null;
        }
    }

    public final void reset() {
        this.requestPending = false;
        this.platformPending = false;
        this.selectedIndex = 0;
        // Modes 2 and 3 start with the buy button highlighted; others start on the catalog button.
        if (this.purchaseMode != 2 && this.purchaseMode != 3) {
            this.buyChoice = 1;
        } else {
            this.buyChoice = 0;
        }

    }

    /**
     * Stores the URI and shows confirmation text 100; update opens it only after the user
     * confirms.
     */
    private void requestPlatformUri(final String uri) {
        this.platformPending = true;
        this.pendingUri = uri;
        MainCanvas.textRenderer.showText(-1, 100, 0, 0, Dialog.boxWidth, Dialog.boxHeight, Dialog.boxX, Dialog.boxY);
    }

    public final boolean update() {
        if (this.platformPending) {
            // Confirming opens the URI and then stops the game whether or not the request throws;
            // the soft key cancels back to browsing.
            if (MainCanvas.consumeLeftSoftKey() || MainCanvas.actionHeld) {
                MainCanvas.actionHeld = false;
                try {
                    midlet.platformRequest(this.pendingUri);
                } catch (Exception ex) {
                    this.platformPending = false;
                    MainCanvas.gameRunning = false;
                    return false;
                }
                MainCanvas.gameRunning = false;
            } else if (MainCanvas.consumeSoftKey()) {
                this.platformPending = false;
            }
        } else if (this.requestPending) {
            if (MainCanvas.consumeSoftKey()) {
                this.requestPending = false;
            }
        } else {
            // In browse mode the soft key exits the menu before any other input is read.
            if (MainCanvas.consumeSoftKey()) {
                return true;
            }
            // The flags are cleared so one press moves one step, wrapping at both ends: with three
            // products, up from 0 goes to 2.
            if (MainCanvas.upHeld) {
                MainCanvas.upHeld = false;
                --this.selectedIndex;
                if (this.selectedIndex < 0) {
                    this.selectedIndex = this.productIds.length - 1;
                }
            } else if (MainCanvas.rightHeld) {
                MainCanvas.rightHeld = false;
                ++this.selectedIndex;
                if (this.selectedIndex >= this.productIds.length) {
                    this.selectedIndex = 0;
                }
            }
            if (this.purchaseMode != 2 && this.purchaseMode != 3) {
                // Mode 1 has no links; confirming only shows message 101.
                if (this.purchaseMode == 1 && (MainCanvas.consumeLeftSoftKey() || MainCanvas.actionHeld)) {
                    MainCanvas.actionHeld = false;
                    this.requestPending = true;
                    MainCanvas.textRenderer.showText(-1, 101, 0, 0, Dialog.boxWidth, Dialog.boxHeight, Dialog.boxX, Dialog.boxY);
                }
            } else {
                // Without a buy URI the catalog choice is forced. Mode 2 without a catalog URI
                // then forces buy, so a product with neither link does nothing on confirm.
                if (hasBuy[this.selectedIndex]) {
                    if (MainCanvas.downHeld) {
                        this.buyChoice = 1;
                    } else if (MainCanvas.leftHeld) {
                        this.buyChoice = 0;
                    }
                } else {
                    this.buyChoice = 1;
                }
                if (this.purchaseMode == 2 && !hasCatalog[this.selectedIndex]) {
                    this.buyChoice = 0;
                }
                if (MainCanvas.consumeLeftSoftKey() || MainCanvas.actionHeld) {
                    MainCanvas.actionHeld = false;
                    try {
                        // A buy choice opens the buy URI. Otherwise the catalog URI is opened, and
                        // failing that, modes other than 2 show message 101.
                        if (this.buyChoice == 0) {
                            if (hasBuy[this.selectedIndex]) {
                                this.requestPlatformUri(this.buyUris[this.selectedIndex]);
                            }
                        } else if (hasCatalog[this.selectedIndex]) {
                            this.requestPlatformUri(this.catalogUris[this.selectedIndex]);
                        } else if (this.purchaseMode != 2) {
                            this.requestPending = true;
                            MainCanvas.textRenderer.showText(-1, 101, 0, 0, Dialog.boxWidth, Dialog.boxHeight, Dialog.boxX, Dialog.boxY);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
        }

        return false;
    }

    public final void paint(final Graphics graphics) {
        // Button flags are recomputed each paint and decide the right soft-key label at the end.
        this.hasBuyButton = false;
        this.hasCatalogButton = false;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
        graphics.setColor(0);
        graphics.drawRect(0, 0, 320, 15);
        graphics.setColor(21896);
        graphics.fillRect(0, 0, 320, 15);
        MainCanvas.drawText(graphics, 89, 160, -2, 17, 0);
        if (this.platformPending) {
            MainCanvas.textRenderer.paint(graphics);
            MainCanvas.drawSoftKeys(graphics, 5, 4);
        } else if (this.requestPending) {
            MainCanvas.textRenderer.paint(graphics);
            MainCanvas.drawSoftKeys(graphics, 7, -1);
        } else {
            // The product picture is centred at (160,40); without one, the title text takes its
            // place.
            if (this.productImages[this.selectedIndex] != null) {
                graphics.drawImage(this.productImages[this.selectedIndex], 160, 40, 3);
            } else {
                MainCanvas.drawText(graphics, this.titleIds[this.selectedIndex], 160, 40, 17, 0);
            }
            MainCanvas.drawText(graphics, this.descriptionIds[this.selectedIndex], 160, 100, 17, 0);
            if (this.purchaseMode == 2 || this.purchaseMode == 3) {
                if (hasBuy[this.selectedIndex]) {
                    this.hasBuyButton = true;
                    if (this.buyChoice == 0) {
                        graphics.setColor(21896);
                        graphics.fillRect(16, 150, 288, 15);
                    }
                    graphics.setColor(0);
                    graphics.drawRect(16, 150, 288, 15);
                    MainCanvas.drawText(graphics, this.buyLabelIds[this.selectedIndex], 160, 149, 17, 0);
                } else {
                    // paint also forces buyChoice to the catalog when the product has no buy URI,
                    // matching update.
                    this.buyChoice = 1;
                }
            }
            // The catalog button appears in modes 1 and 3 always, and in mode 2 only when a
            // catalog URI exists.
            if (this.purchaseMode == 2 && hasCatalog[this.selectedIndex] || this.purchaseMode == 3 || this.purchaseMode == 1) {
                this.hasCatalogButton = true;
                if (this.buyChoice == 1) {
                    graphics.setColor(21896);
                    graphics.fillRect(16, 170, 288, 15);
                }
                graphics.setColor(0);
                graphics.drawRect(16, 170, 288, 15);
                MainCanvas.drawText(graphics, this.catalogLabelIds[this.selectedIndex], 160, 169, 17, 0);
            }
            // Side arrows are drawn only when there is more than one product to cycle through.
            if (this.productIds.length > 1) {
                MainCanvas.menuArrowSprite.setTransform(Sprite.TRANS_ROT270);
                MainCanvas.menuArrowSprite.setRefPixelPosition(9, (MainCanvas.screenHeight >> 1) - 22);
                MainCanvas.menuArrowSprite.paint(graphics);
                MainCanvas.menuArrowSprite.setTransform(Sprite.TRANS_ROT90);
                MainCanvas.menuArrowSprite.setRefPixelPosition(310, (MainCanvas.screenHeight >> 1) - 22);
                MainCanvas.menuArrowSprite.paint(graphics);
            }
            if (this.hasBuyButton || this.hasCatalogButton) {
                MainCanvas.drawSoftKeys(graphics, 7, 117);
            } else {
                MainCanvas.drawSoftKeys(graphics, 7, -1);
            }

        }
    }
}
