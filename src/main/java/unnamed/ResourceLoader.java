/*
 * Loads and releases the game's assets and keeps its save records. Packed data files are read
 * whole into the data buffer, and a header of int offsets lets the typed reader methods,
 * positioned by beforeRead, parse each section into public static arrays, either whole or only the
 * current scene's entry. Images come from /res/ paths through readPngBytes, which rebuilds the
 * stored PNG bytes. They can be recolored by rewriting the PNG palette and its CRC, and they are
 * stored into the image arrays of the shared GameCanvas held in game. Scene loads run on a
 * background thread: startLoading sets loadAction, and run performs the chosen sequence between
 * clearing and setting GameCanvas.loadingFinished. Scene, position and player progress are written
 * to and read back from three RecordStores, with each load reading fields in the order its save
 * wrote them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ResourceLoader implements Runnable {
    /**
     * Filled per scene by loadObjectData from header entry 1. Like every per-scene table here, it
     * becomes null when the current scene has no entry in that section.
     */
    public static int[] spawnPoints;
    public static int[][] colorLists;
    /**
     * enemyScripts is replaced by loadPersonData with a four-level table, and waveSets by
     * loadTrackData with the current scene's entry.
     */
    public static short[][][][] enemyScripts = null;
    public static short[][][] waveSets = null;
    public static short[][][] actorSequences;
    public static short[][][] spriteCells;
    public static short[][][] bossScripts;
    public static short[][][] playerScripts;
    public static short[][][] trackEnemyScripts;
    public static short[][][] drawActorLayerA;
    public static short[][][] playerFrames;
    public static short[][][] drawActorLayerB;
    public static short[][][] drawActorLayerC;
    public static short[][][] drawActorLayerD;
    public static short[][][] drawLayerB;
    public static short[][][] drawLayerE;
    public static short[][][] drawLayerF;
    public static short[][][] drawLayerG;
    /**
     * doorRows, exitRows, areaRows, regionRows, autoSwitchRows, personRows, sceneryRows, zoneRows,
     * pickupRows and slopeRows hold the current scene's entries from loadObjectData. If that load
     * fails partway, the tables not yet reached keep the previous scene's content.
     */
    public static short[][] doorRows;
    public static short[][] actorCells;
    public static short[][] playerCells;
    public static short[][] exitRows;
    public static short[][] areaRows;
    public static short[][] regionRows;
    public static short[][] autoSwitchRows;
    public static short[][] personRows;
    public static short[][] sceneryRows;
    public static short[][] zoneRows;
    public static short[][] trackEnemyRows;
    public static short[][] pickupRows;
    public static short[][] stageBosses;
    public static short[][] cgBosses;
    public static short[][] triggerRows;
    public static short[][] otherCellsB;
    public static short[][] slopeRows;
    public static short[][] otherCellsC;
    public static short[][] otherCellsD;
    public static short[][] spriteSizes;
    public static short[][][] spriteSequences;
    public static byte[][][] frameBoxSequences;
    public static short[][][] frameBoxes;
    public static byte[][] actionMaps;
    public static byte[][] enemyActionMaps;
    /**
     * sceneTileIds and sceneMapIds are filled only by loadOtherData(true). The other byte tables
     * from the OtherData file are filled only by loadOtherData(false).
     */
    public static byte[][] sceneTileIds;
    public static byte[][] boxSizes;
    public static short[][] spriteOffsets;
    public static byte[][] boxOffsets;
    public static byte[][] frameBoxSequenceIds;
    public static short[][] slopeCurves;
    public static byte[][] enemyImageScenes;
    /**
     * One row per scene. Slot 0 is the map image id loaded from /res/<id>, and each later slot is
     * a background layer loaded from /res/back/<id>; -1 in slot 1 means the scene has no layers.
     */
    public static byte[][] sceneMapIds;
    public static byte[][] personBytes;
    public static byte[] angleTable;
    /**
     * Filled by loadLogoImages. loadStageImages(3) clears them, apart from the last logoImages
     * slot.
     */
    public static Image[] logoImages = new Image[4];
    public static Image[] logoNewImages = new Image[8];
    public static String[] tipTexts;
    public static String[] creditTexts;
    public static String[] uiTexts;
    public static String[] taskTexts;
    public static String[] helpTexts;
    public static String[] infoTexts = new String[]{"关于信息", "星河工作室发行", "客服010-55501234"};
    /**
     * Tile ids that resetForMap never releases, checked through isKeptTile.
     */
    private static final byte[] keptTileIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 10, 17, 18, 19, 20,
        21, 24, 25, 26, 29, 30, 31, 34, 35, 36, 37, 40, 41, 42, 55, 56, 58, 59, 60, 61, 62, 63, 68, 70, 71, 72, 75, 76, 77, 80, 81, 111,
        112, 113, 114, 115, 116, 117, 118, 119, 120, 121, 82, 83, 84};

    /**
     * One group of tile ids per selectedPet value. loadTileGroup loads the selected group, and
     * unloadOtherTileGroups clears the others.
     */
    private static final byte[][] tileGroups = new byte[][]{{111, 112, 113, 114}, {115, 116},
        {118, 119, 120}, {83, 84, 121}, {82}};
    /**
     * Actor image ids loaded by loadSceneSprites for every scene except 0 and 3, and kept by
     * resetForMap across map changes.
     */
    private static final byte[] commonActorImageIds = new byte[]{0, 1, 2, 3, 4, 23, 25, 29, 32};
    /**
     * Byte offsets into the StringData file where string tables begin. readStringArray skips to
     * one offset, then reads that table's count and strings.
     */
    private static final short[] stringOffsets = new short[]{0, 1043, 1226, 1547, 2137, 2698, 2863};

    /**
     * Entry 0 is the root that resolvePath prepends, and folder entries such as act/ or head/ are
     * joined to it. Entries 10 to 15, 18 and 20 are complete file paths that the data loaders pass
     * to getResourceAsStream as they are.
     */
    private static final String[] resourcePrefixes = new String[]{"/res/", "act/", "back/", "data/",
        "gm/", "menu/", "project/", "role/", "select/", "tell/", "/res/SpData", "/res/DrawActorData", "/res/DrawOtherData", "/res/OtherData",
        "/res/StringData", "/res/PersonData", "smallgame/", "tip/", "/res/trackInfor", "house/", "/res/CgInfor", "cg/",
        "treasure/", "armament/", "map/", "worldmap/", "statusBar/", "head/", "music/", "armLevel/", "pet/", "air/", "air/c", "magicBack/",
        "logo/", "logonew/"};
    /**
     * Read by run on the loader thread. Actions 0, 16 and 18 each run a load sequence; any other
     * value, including the initial -1, only clears and then sets GameCanvas.loadingFinished.
     */
    public static int loadAction = -1;
    /**
     * Set by the constructor. The static helpers that touch GameCanvas arrays read it, so a loader
     * must be built before they run.
     */
    public static GameCanvas game;
    /**
     * Created and prefetched by loadMusic, then started and stopped by playMusic and stopMusic.
     */
    public static Player musicPlayer;
    public static ResourceLoader instance;
    /**
     * Whole-file buffer for the read helpers. Each data loader replaces it and sets it to null
     * when done, so only one data file can be parsed at a time.
     */
    public byte[] data;
    /**
     * Cursor into data. beforeRead moves it to a section, and every read helper advances it by the
     * bytes it consumes.
     */
    public int readPos;

    /**
     * Stores itself in the static instance field, so startLoading on any loader starts a thread on
     * the most recently built one.
     */
    public ResourceLoader() {
        game = GameCanvas.getInstance();
        instance = this;
    }

    /**
     * run reads the static loadAction on the new thread, so a second call before that read
     * changes what the first thread loads.
     */
    public final void startLoading(int action) {
        loadAction = action;
        // The new thread executes run() on instance, which may be a different loader than this one
        // if more than one was built.
        new Thread(instance).start();
    }

    /**
     * Example paths: index 2 of the first array resolves to /res/logo/2 and loads /res/logo/2.png,
     * and index 5 of the second loads /res/logonew/logo5.png. loadImage stores null when decoding
     * fails or readPngBytes reports an I/O error.
     */
    public static final void loadLogoImages() {
        int i;
        for (i = 0; i < logoImages.length; i++) {
            logoImages[i] = loadImage(resolvePath(resourcePrefixes[34] + i));
        }
        for (i = 0; i < logoNewImages.length; i++) {
            logoNewImages[i] = loadImage(resolvePath(resourcePrefixes[35] + "logo" + i));
        }
    }

    /**
     * Loads scene 21: the map, status bar images 18 to 21, actor image 27, then the common sprite,
     * enemy, effect and tile loads. An exception escaping one step skips the steps after it.
     */
    private void loadSceneResources(int sceneIndex) {
        try {
            // loadMapResources catches its own errors, so a failed map still lets the status bar
            // and sprite steps run. It and loadTileImages index sceneMapIds and sceneTileIds,
            // which loadOtherData(true) must have filled.
            loadMapResources(sceneIndex);
            game.statusBarImages[18] = loadImage(resolvePath(resourcePrefixes[26] + 18));
            game.statusBarImages[19] = loadImage(resolvePath(resourcePrefixes[26] + 19));
            game.statusBarImages[20] = loadImage(resolvePath(resourcePrefixes[26] + 20));
            game.statusBarImages[21] = loadImage(resolvePath(resourcePrefixes[26] + 21));
            game.actorImages[27] = loadImage(resolvePath(resourcePrefixes[1] + 27));
            loadSceneSprites(sceneIndex);
            loadEnemyImages(sceneIndex);
            loadMagicBackImages();
            loadDialogImages();
            loadTileImages(sceneIndex);
            loadTileGroup(sceneIndex);
        } catch (Exception ex) {
            System.out.println("ex=  " + ex);
        }
    }

    public final void loadTileGroup(int sceneIndex) {

        // The extra tile group is loaded only when the pet is engaged or for scene 21. selectedPet
        // selects the group, so it must be 0 to 4.
        if ((game.pet != null && game.pet.engaged) || sceneIndex == 21) {
            // Example: selectedPet 1 selects group {115, 116}, so /res/t115.png and /res/t116.png
            // load if their slots are empty. A slot that is already filled is left untouched, so
            // calling this again costs nothing.
            for (int i = 0; i < tileGroups[game.selectedPet].length; i++) {
                if (game.tileImages[tileGroups[game.selectedPet][i]] == null) {
                    game.tileImages[tileGroups[game.selectedPet][i]] = loadImage(resolvePath("t" + tileGroups[game.selectedPet][i]));
                }
            }
        }

    }

    /**
     * Keeps only the group for the current selectedPet and drops the images of every other group.
     */
    public final void unloadOtherTileGroups() {
        // Slots are cleared only for the groups other than selectedPet. The chosen group's images
        // stay, whether or not they were loaded.
        for (int i = 0; i < tileGroups.length; i++) {
            if (game.selectedPet != i) {
                for (int j = 0; j < tileGroups[i].length; j++) {
                    game.tileImages[tileGroups[i][j]] = null;
                }
            }
        }
    }

    /**
     * Rebuilds the map image and background layer arrays for one scene. Any exception, including
     * getWidth on a null map image, is logged, and the layer setup is skipped.
     */
    public final void loadMapResources(int sceneIndex) {
        try {
            int i;
            int layerCount;
            System.out.println("=======================sp " + sceneIndex);
            // Scene 23 recolors its map on every task, using two inline lists of 13 colors that
            // convertImageColors pairs by index.
            if (sceneIndex == 23) {
                
                game.mapImage = createColoredImage(resolvePath(String.valueOf(sceneMapIds[sceneIndex][0])), new int[]{3154008, 4728920, 62455, 13664376, 9459808, 8927320, 8403016, 5779552, 12087392, 15249528, 7354464, 16306368, 9984056},
                        new int[]{3158048, 4737088, 65535, 11581640, 11055296, 9474208, 7897200, 6316128, 9478288, 12644592, 7895168, 16312568, 6842448}, false);
            
            } else if (game.gameControl.getStage() == 11) {
                
                // On task 11, map image 1 is recolored with colorLists rows 8 and 9, so
                // loadCgData must have filled colorLists first.
                if (sceneMapIds[sceneIndex][0] == 1) {
                    game.mapImage = createColoredImage(resolvePath(String.valueOf(sceneMapIds[sceneIndex][0])), colorLists[8], colorLists[9], false);
                } else {
                    game.mapImage = loadImage(resolvePath(String.valueOf(sceneMapIds[sceneIndex][0])));
                }

            } else {
                // On every other scene and task, the map image loads without recoloring.
                game.mapImage = loadImage(resolvePath(String.valueOf(sceneMapIds[sceneIndex][0])));
            }
            // The map image is a strip of 16-pixel tiles. Example: a 320-pixel-wide image gives 20
            // tiles per row; the value is cast to a byte.
            game.mapTilesPerRow = (byte) (game.mapImage.getWidth() / 16);
            // When slot 1 is -1 the layer arrays are not rebuilt here, so game.background keeps
            // whatever value it had before this call.
            switch (sceneMapIds[sceneIndex][1]) {
                case -1:
                    break;
                default:
                    // Each slot after the map id is one layer. Example: a row {4, 7, 9} gives two
                    // layers, loaded from /res/back/7 and /res/back/9, with every per-layer array
                    // sized 2.
                    layerCount = sceneMapIds[sceneIndex].length - 1;
                    game.background = new Image[layerCount];
                    game.layerWidths = new short[layerCount];
                    game.layerX = new short[layerCount];
                    game.animPhases = new short[layerCount];
                    game.layerY = new short[layerCount];
                    game.animSpeeds = new short[layerCount];
                    game.animData = new byte[layerCount];
                    game.animSteps = new byte[layerCount];
                    // Layer i-1 comes from slot i, because slot 0 holds the map image id.
                    for (i = 1; i < sceneMapIds[sceneIndex].length; i++) {

                        game.background[i - 1] = loadImage(resolvePath(resourcePrefixes[2] + sceneMapIds[sceneIndex][i]));

                    }
                    // Scene 2 passes 0 to initRollMap where the other scenes pass their map image
                    // id.
                    if (sceneIndex == 2) {
                        game.initRollMap(sceneIndex, 0);
                    } else {
                        game.initRollMap(sceneIndex, sceneMapIds[sceneIndex][0]);
                    }
            }
        } catch (Exception ex) {
            System.out.println("    loadMapRes er  = " + ex);
        }
    }

    /**
     * Example: resourcePrefixes[1] + 27 gives "act/27", which becomes "/res/act/27". readPngBytes
     * then appends ".png".
     */
    public static final String resolvePath(String path) {
        return resourcePrefixes[0] + path;
    }

    // Reads a stored image: the first int is the total size, the PNG signature is restored
    // and four bytes in the middle are un-XORed with the length.
    public static final byte[] readPngBytes(String path) {
        byte[] pngBytes;
        final byte[] pngSignature = new byte[]{(byte) 0x89, 80, 78, 71, 13, 10, 26, 10};
        DataInputStream dis;

        try {
            dis = new DataInputStream(
                    Runtime.getRuntime().getClass().getResourceAsStream(path + ".png"));
            // The first int is the length of the rebuilt PNG, including its 8 signature bytes. The
            // file omits those bytes, so the rest of the stream fills the array from index 8.
            // Example: a header of 1000 reads 992 bytes into indices 8 to 999.
            pngBytes = new byte[dis.readInt()];
            dis.readFully(pngBytes, 8, pngBytes.length - 8);
            dis.close();
            dis = null;
            System.gc();

            final int len  = pngBytes.length;
            // Example: len = 1000 gives xorPos = 250, so bytes 250 to 253 are XORed with 0x00,
            // 0x00, 0x03 and 0xE8, the length in big-endian order.
            final int xorPos = len >> 2;

            // Each compound XOR narrows to a byte, so only the low 8 bits of each shifted length
            // are applied.
            pngBytes[xorPos] ^= len >>> 24;
            pngBytes[xorPos + 1] ^= len >>> 16;
            pngBytes[xorPos + 2] ^= len >>> 8;
            pngBytes[xorPos + 3] ^= len;

            // The signature is copied after the XOR, so bytes 0 to 7 always end up as the standard
            // signature, even when a length under 32 puts xorPos inside them.
            System.arraycopy(pngSignature, 0, pngBytes, 0, pngSignature.length);
        } catch (IOException ex) {
            // An IOException gives null. loadImage and createColoredImage then fail on it and
            // return null themselves.
            System.out.println("create image error ex = " + ex + "  filename = " + path);
            return null;
        }
        return pngBytes;
    }

    private Image createColoredImage(String path, int[] srcColors, int[] dstColors, boolean replaceAll) {
        Image image;
        try {
            byte[] bytes = readPngBytes(path);
            // The palette is rewritten in place before decoding. convertImageColors logs its own
            // errors, so decoding then goes ahead with the bytes as they stand.
            convertImageColors(bytes, srcColors, dstColors, replaceAll);
            image = Image.createImage(bytes, 0, bytes.length);
        } catch (Exception ex) {
            System.out.println("getColoredImage error " + ex);
            // Null on any failure, including a null from readPngBytes, which makes bytes.length
            // throw inside this try.
            return null;
        }
        return image;
    }

    public static final Image loadImage(String path) {
        final byte[] b = readPngBytes(path);
        Image img = null;

        try {
            // b.length is evaluated inside the try, so a null from readPngBytes is caught here as
            // well, and the method returns null.
            img = Image.createImage(b, 0, b.length);
        } catch (Exception ex) {
            System.out.println("create image error ex = " + ex + "  filename = " + path);
        }

        return img;
    }

    public final void loadObjectData(int sceneIndex) {
        System.out.println(" <loadObjectData>");
        int debugStep = 0;

        try {
            // The header ints sit at the start of the file, so the cursor must restart at 0 for
            // each new file.
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[10]));
            // The whole SpData file is read into data. Its header holds 20 section offsets, and
            // the per-scene sections read below each take one of them.
            data = new byte[is.available()];
            is.readFully(data);
            
            debugStep = 1;
            final int table[] = new int[20];

            int i;

            for (i = 0; i < table.length; i++) {
                table[i] = readInt();
            }
            debugStep = 2;
            // Each reader moves readPos to its own header entry through beforeRead, so these calls
            // need not follow the order of the sections in the file.
            exitRows = readShortMatrix(sceneIndex, table[0]);
            debugStep = 3;

            spawnPoints = readIntArray(sceneIndex, table[1]);
            regionRows = readShortMatrix(sceneIndex, table[6]);
            debugStep = 4;
            pickupRows = readShortMatrix(sceneIndex, table[7]);
            debugStep = 5;
            sceneryRows = readShortMatrix(sceneIndex, table[9]);
            debugStep = 7;
            doorRows = readShortMatrix(sceneIndex, table[11]);
            debugStep = 8;
            autoSwitchRows = readShortMatrix(sceneIndex, table[13]);
            debugStep = 9;
            zoneRows = readShortMatrix(sceneIndex, table[14]);
            debugStep = 10;
            areaRows = readShortMatrix(sceneIndex, table[15]);
            debugStep = 12;
            slopeRows = readShortMatrix(sceneIndex, table[17]);
            debugStep = 13;
            personRows = readShortMatrix(sceneIndex, table[18]);

            debugStep = 15;

            // The buffer is dropped once every section has been parsed. No reader may run on it
            // after this point.
            data = null;
            is.close();
        } catch (Exception ex) {
            // A failure leaves every table after the failing step with its previous value, and
            // debugStep logs the last step that was reached.
            System.out.println("loadObjectData error ex = " + ex + " debug = " + debugStep);
        }
    }

    public final void loadTrackData(int sceneIndex) {
        int debugStep = 0;
        try {
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[18]));
            data = new byte[is.available()];
            is.readFully(data);
            // Three header offsets: the track enemy rows, the track enemy scripts and the wave
            // sets. All three are read as the current scene's entry.
            final int table[] = new int[3];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }
            trackEnemyRows = readShortMatrix(sceneIndex, table[0]);
            trackEnemyScripts = readShortCube(sceneIndex, table[1]);
            waveSets = readShortCube(sceneIndex, table[2]);
            data = null;
            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("loadTrackData error ex = " + ex + " debug = " + debugStep);
        }
    }

    public final void loadCgData() {
        try {
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[20]));
            data = new byte[is.available()];
            is.readFully(data);
            // The CgInfor file has one section, and its header is a single offset int.
            final int table[] = new int[1];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }
            // colorLists holds color lists as rows. getColorRow and task 11 pick rows
            // in pairs, source first, then target.
            colorLists = readIntMatrix(-1, table[0]);
            data = null;
            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("loadTrackData error ex = " + ex);
        }
    }

    public final void loadDrawActorData() {
        System.out.println(" <loadDrawActorData> ");
        try {
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[11]));
            data = new byte[is.available()];
            is.readFully(data);
            // Eight header offsets. drawActorLayerD and playerFrames use readShortCubeShortRows,
            // whose innermost lengths are shorts, so their rows can hold more than 255 values.
            final int table[] = new int[8];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }

            drawActorLayerA = readShortCube(-1, table[0]);
            drawActorLayerB = readShortCube(-1, table[1]);
            drawActorLayerC = readShortCube(-1, table[2]);
            drawActorLayerD = readShortCubeShortRows(-1, table[3]);
            playerFrames = readShortCubeShortRows(-1, table[7]);
            data = null;
            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("loadDrawData error ex = " + ex);
        }
    }

    public final void loadDrawData() {
        System.out.println(" <loadDrawData> ");
        try {
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[12]));
            data = new byte[is.available()];
            is.readFully(data);
            // Thirteen header offsets, each read as a global section. The byte tables keep values
            // from -128 to 127; the short tables hold wider values.
            final int table[] = new int[13];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }

            // spriteCells reads its middle counts as shorts, so one entry can hold more than 255
            // cell rows.
            spriteCells = readShortCubeShortMid(-1, table[0]);
            drawLayerB = readShortCube(-1, table[1]);
            spriteSequences = readShortCube(-1, table[2]);
            spriteSizes = readShortMatrix(-1, table[3]);
            spriteOffsets = readShortMatrix(-1, table[4]);
            boxSizes = readByteMatrix(-1, table[5]);
            boxOffsets = readByteMatrix(-1, table[6]);
            frameBoxSequences = readByteCube(-1, table[7]);
            frameBoxes = readShortCube(-1, table[8]);
            frameBoxSequenceIds = readByteMatrix(-1, table[9]);
            drawLayerE = readShortCubeShortRows(-1, table[10]);
            drawLayerF = readShortCubeShortRows(-1, table[11]);
            drawLayerG = readShortCubeShortRows(-1, table[12]);

            data = null;
            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("loadDrawData error ex = " + ex);
        }
    }

    /**
     * With sceneListsOnly true, only sceneMapIds and sceneTileIds are read. loadMapResources and
     * loadTileImages index those by scene, so this form must have run before them.
     */
    public final void loadOtherData(boolean sceneListsOnly) {
        System.out.println(" <loadOtherData> ");
        try {
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[13]));
            data = new byte[is.available()];
            is.readFully(data);
            // Both forms parse the whole OtherData file again. Because they fill disjoint fields,
            // both must run before every table in this file is set.
            final int table[] = new int[15];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }
            if (!sceneListsOnly) {
                readByteMatrix(-1, table[0]);
            }

            if (sceneListsOnly) {
                // sceneMapIds and sceneTileIds are read only in this form. A later
                // loadOtherData(false) leaves them as they are.
                sceneMapIds = readByteMatrix(-1, table[1]);
            } else {
                angleTable = readByteArray(-1, table[2]);

                enemyImageScenes = readByteMatrix(-1, table[3]);
                actorCells = readShortMatrixShortRows(-1, table[4]);

                actorSequences = readShortCube(-1, table[5]);
                slopeCurves = readShortMatrix(-1, table[6]);
                triggerRows = readShortMatrix(-1, table[7]);
                actionMaps = readByteMatrix(-1, table[8]);
                enemyActionMaps = readByteMatrix(-1, table[9]);

            }

            if (sceneListsOnly) {
                sceneTileIds = readByteMatrix(-1, table[10]);
            }

            if (!sceneListsOnly) {
                otherCellsB = readShortMatrix(-1, table[11]);
            }
            if (!sceneListsOnly) {
                playerCells = readShortMatrixShortRows(-1, table[12]);
            }

            if (!sceneListsOnly) {
                otherCellsC = readShortMatrix(-1, table[13]);
                otherCellsD = readShortMatrix(-1, table[14]);
            }

            data = null;
            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("loadOtherData error ex = " + ex);
        }
    }

    public final void loadPersonData() {
        System.out.println(" <loadPersonData> ");
        try {
            readPos = 0;
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(resourcePrefixes[15]));
            data = new byte[is.available()];
            is.readFully(data);
            // Six global sections. enemyScripts needs the four-level reader, and personBytes rows
            // carry short lengths.
            final int table[] = new int[6];
            for (int i = 0; i < table.length; i++) {
                table[i] = readInt();
            }
            playerScripts = readShortCube(-1, table[0]);
            bossScripts = readShortCube(-1, table[1]);
            enemyScripts = readShortCube4(-1, table[2]);
            stageBosses = readShortMatrix(-1, table[3]);
            cgBosses = readShortMatrix(-1, table[4]);
            personBytes = readByteMatrixShortRows(-1, table[5]);
            data = null;
            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("loadPersonData error ex = " + ex);
        }
    }

    public static final String[] readStringArray(String path, int offset) {
        final String result[];
        try {
            // The path is opened exactly as given, with no ".png" suffix, unlike the image
            // loaders.
            DataInputStream is = new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(path));
            is.skip(offset);
            // The count is a signed short. readUTF reads a two-byte length followed by that many
            // bytes of modified UTF-8.
            result = new String[is.readShort()];
            for (int i = 0; i < result.length; i++) {
                result[i] = is.readUTF();
            }

            is.close();
            is = null;
        } catch (Exception ex) {
            System.out.println("Read Dialog Error: " + ex + " path = " + path);
            // Any failure, including an open or skip problem, gives null for the whole table.
            return null;
        }
        return result;
    }

    public final void loadStringData() {
        try {
            String path = resourcePrefixes[14];
            // All five tables come from one file, each found at its own stringOffsets entry.
            taskTexts = readStringArray(path, stringOffsets[0]);

            creditTexts = readStringArray(path, stringOffsets[1]);
            tipTexts = readStringArray(path, stringOffsets[2]);
            uiTexts = readStringArray(path, stringOffsets[3]);
            helpTexts = readStringArray(path, stringOffsets[4]);
            // dialog texts (GameCanvas.readText): one file of the tell/ folder
            GameCanvas.localStrings = readStringArray(resolvePath(resourcePrefixes[9] + 0), 0);
        } catch (Exception ex) {
            System.out.println("loadStringData error ex = " + ex);
        }
    }

    public final void loadMusic() {
        System.out.println("游戏音乐加载............");
        // Resolves to /res/music/music.mid.
        InputStream is = this.getClass().getResourceAsStream(resolvePath(resourcePrefixes[28] + "music.mid"));
        try {
            musicPlayer = Manager.createPlayer(is, "audio/midi");
            // realize and then prefetch acquire the player's resources now, so start in playMusic
            // has less work to do.
            musicPlayer.realize();
            musicPlayer.prefetch();
            is.close();
            is = null;
        } catch (Exception ex) {
            // On failure musicPlayer keeps its old value, which is null if no player was ever
            // created.
            System.out.println("loadMusic = " + ex);
        }
    }

    public final void playMusic() {
        try {
            System.out.println("游戏音乐开启........... ");
            // A loop count of -1 makes the MIDI repeat until the player is stopped.
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
            // musicOn is set only after start returns without an exception.
            game.musicOn = true;
            System.out.println("player   " + game.musicOn);
        } catch (MediaException ex) {
            System.out.println("playeMusic = " + ex);
        }
    }

    public final void stopMusic(boolean clearMusicFlag) {
        try {
            System.out.println(" 游戏音乐关闭..............");
            musicPlayer.stop();
            // With clearMusicFlag false, playback stops but musicOn stays true.
            if (!clearMusicFlag) {
                return;
            }
            game.musicOn = false;
        } catch (Exception ex) {
            System.out.println("stopMusic = " + ex);
        }
    }
    public static boolean sfxPlaying;
    public static Player sfxPlayer = null;

    public static final void stopSfx() {
        try {
            // Nothing happens unless sfxPlaying is set. After stopping, the player reference is
            // dropped.
            if (!sfxPlaying) {
                return;
            }
            System.out.println("老虎机音乐关闭.............");
            sfxPlayer.stop();
            sfxPlayer = null;
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Like every reader below, this returns null when beforeRead fails, and reads the entry for
     * sceneIndex when sceneIndex is a scene index.
     */
    private int[] readIntArray(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // The count is an unsigned byte, so an array holds 0 to 255 big-endian ints.
        final int result[] = new int[readUByte()];
        for (int i = 0; i < result.length; i++) {
            result[i] = readInt();
        }
        return result;
    }

    private int[][] readIntMatrix(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // Example: the bytes 02, 01, four int bytes, 00 give two rows, one of length 1 and one of
        // length 0.
        final int result[][] = new int[readUByte()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new int[readUByte()];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = readInt();
            }
        }
        return result;
    }

    public final byte[] readByteArray(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // The length is an unsigned byte, and the elements are signed bytes.
        final byte result[] = new byte[readUByte()];
        for (int i = 0; i < result.length; i++) {
            result[i] = readByte();
        }
        return result;
    }

    private short[][][][] readShortCube4(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // Every level's count here is an unsigned byte, so each dimension holds at most 255
        // entries.
        final short result[][][][] = new short[readUByte()][][][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new short[readUByte()][][];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = new short[readUByte()][];
                for (int k = 0; k < result[i][j].length; k++) {
                    result[i][j][k] = new short[readUByte()];
                    for (int m = 0; m < result[i][j][k].length; m++) {
                        result[i][j][k][m] = readShort();
                    }
                }
            }
        }
        return result;
    }

    private short[][] readShortMatrix(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // Example: the bytes 01 02 00 05 FF FF give one row, {5, -1}.
        final short result[][] = new short[readUByte()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new short[readUByte()];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = readShort();
            }
        }
        return result;
    }

    private byte[][] readByteMatrix(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        final byte result[][] = new byte[readUByte()][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new byte[readUByte()];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = readByte();
            }
        }
        return result;
    }

    private byte[][] readByteMatrixShortRows(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        final byte result[][] = new byte[readUByte()][];
        for (int i = 0; i < result.length; i++) {
            // The row length is a signed short, so up to 32767. A negative length throws
            // NegativeArraySizeException, which the calling loader's catch logs.
            result[i] = new byte[readShort()];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = readByte();
            }
        }
        return result;
    }

    private short[][] readShortMatrixShortRows(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        final short result[][] = new short[readUByte()][];
        for (int i = 0; i < result.length; i++) {
            // Same short row lengths as readByteMatrixShortRows, but with short elements.
            result[i] = new short[readShort()];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = readShort();
            }
        }
        return result;
    }

    private short[][][] readShortCube(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // Three unsigned count bytes nest: entries, then rows, then shorts per row.
        final short result[][][] = new short[readUByte()][][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new short[readUByte()][];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = new short[readUByte()];
                for (int k = 0; k < result[i][j].length; k++) {
                    result[i][j][k] = readShort();
                }
            }
        }
        return result;
    }

    private short[][][] readShortCubeShortMid(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        final short result[][][] = new short[readUByte()][][];
        for (int i = 0; i < result.length; i++) {
            // Only the middle count is a short. The outer and inner counts stay unsigned bytes.
            result[i] = new short[readShort()][];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = new short[readUByte()];
                for (int k = 0; k < result[i][j].length; k++) {
                    result[i][j][k] = readShort();
                }
            }
        }
        return result;
    }

    private short[][][] readShortCubeShortRows(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        final short result[][][] = new short[readUByte()][][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new short[readUByte()][];
            for (int j = 0; j < result[i].length; j++) {
                // Only the innermost count is a short, which allows rows longer than 255 values.
                result[i][j] = new short[readShort()];
                for (int k = 0; k < result[i][j].length; k++) {
                    result[i][j][k] = readShort();
                }
            }
        }
        return result;
    }

    private byte[][][] readByteCube(int sceneIndex, int start) {
        if (!beforeRead(sceneIndex, start)) {
            return null;
        }
        // Same layout as readShortCube, with one signed byte per element.
        final byte result[][][] = new byte[readUByte()][][];
        for (int i = 0; i < result.length; i++) {
            result[i] = new byte[readUByte()][];
            for (int j = 0; j < result[i].length; j++) {
                result[i][j] = new byte[readUByte()];
                for (int k = 0; k < result[i][j].length; k++) {
                    result[i][j][k] = readByte();
                }
            }
        }
        return result;
    }

    // Moves the read cursor to a section; for a scene index, skips to that scene's entry
    // and reports false when the scene has none.
    private boolean beforeRead(int sceneIndex, int start) {
        int status = 0;
        try {
            readPos = start;
            // -1 marks a global section: the data starts right at start, with no flag or offset
            // table to skip.
            if (sceneIndex == -1) {
                return true;
            }
            status = 1;
            // Section layout at start: one unsigned count byte, then count flag bytes, then count
            // four-byte offsets. A scene's data begins at the end of the offset table plus
            // offsets[sceneIndex]. Example: count 3 puts the table end at start + 1 + 3 + 12 =
            // start + 16, and offsets[2] = 40 places entry 2 at start + 56.
            final int count = readUByte();
            status = 2;
            final byte entryFlags[] = new byte[count];
            for (int i = 0; i < entryFlags.length; i++) {
                // The flags are signed bytes, and only a zero value is checked.
                entryFlags[i] = readByte();
            }
            status = 3;
            // A zero flag means the scene has no entry. Every reader then returns null, so the
            // static array it feeds becomes null. A scene index at or past count throws here, is
            // logged and also gives false.
            if (entryFlags[sceneIndex] == 0) {
                return false;
            }
            status = 4;
            final int offsets[] = new int[entryFlags.length];
            status = 5;
            for (int i = 0; i < offsets.length; i++) {
                offsets[i] = readInt();
            }
            status = 6;
            // The offsets count from the end of the offset table, not from start.
            readPos += offsets[sceneIndex];
        } catch (Exception ex) {
            System.out.println("Error in beforeReadProcess =  start = " + start + "bug = " + status + " sp = " + sceneIndex + "ex=  " + ex);
            return false;
        }

        return true;
    }

    private int readInt() {
        // Big-endian. Example: 00 00 01 2C gives 300. The & 0xff stops a byte such as 0x80 from
        // sign-extending and filling the upper bits. Reading past data throws
        // ArrayIndexOutOfBoundsException, which the loaders catch.
        return ((data[readPos++] & 0xff) << 24)
                | ((data[readPos++] & 0xff) << 16)
                | ((data[readPos++] & 0xff) << 8)
                | (data[readPos++] & 0xff);

    }

    private short readShort() {
        // Example: FF FE gives 65534, and the cast makes it -2.
        return (short) (((data[readPos++] & 0xff) << 8)
                | (data[readPos++] & 0xff));
    }

    private byte readByte() {
        // Signed, from -128 to 127.
        return data[readPos++];
    }

    private int readUByte() {
        // Example: 0xC8 gives 200 rather than -56. The readers take every count from here, so a
        // table may hold up to 255 entries.
        return data[readPos++] & 0xff;
    }

    public final void loadStageImages(int stageType, boolean loadFlag) {
        // Cases 1 and 4 to 7 do nothing. With loadFlag false, the loading branches store null
        // instead.
        switch (stageType) {
            case 0:
                loadLogoImages();
                break;
            case 1:
                break;
            case 2:
                // Actor image 0 is dropped here.
                game.actorImages[0] = null;
                loadMusic();
                // Loads /res/music/0.png as background image 0, or clears that slot when loadFlag
                // is false.
                game.bgImages[0] = loadFlag ? loadImage(resolvePath(resourcePrefixes[28] + 0)) : null;
                break;
            case 3:
                // The loop stops at length - 1, so logoImages[3] stays loaded while the other logo
                // images are cleared.
                for (int i = 0; i < logoImages.length - 1; i++) {
                    logoImages[i] = null;
                }
                for (int i = 0; i < logoNewImages.length; i++) {
                    logoNewImages[i] = null;
                }

                // Each step loads only an empty slot, so repeated calls fetch only what is
                // missing. With loadFlag false, images that are already loaded are left as they
                // are.
                if (game.buttonImages2[0] == null) {
                    game.buttonImages2[0] = loadImage(resolvePath(resourcePrefixes[4] + 0));
                }
                if (game.bgImages[0] == null) {
                    game.bgImages[0] = loadFlag ? loadImage(resolvePath(resourcePrefixes[28] + 0)) : null;
                }
                if (game.tileImages[35] == null) {
                    game.tileImages[35] = loadImage(resolvePath("t35"));
                }
                // 对话背景
                for (int i = 0; i < game.dialogImages.length; i++) {
                    if (game.dialogImages[i] == null) {
                        game.dialogImages[i] = loadImage(resolvePath("dialog" + i));
                    }
                }
                if (game.frameImages[0] == null) {
                    game.frameImages[0] = loadImage(resolvePath(resourcePrefixes[17] + 0));
                }
                // the overwrite question (drawRestartConfirm) draws the whole dialog frame
                loadDialogImages();
                for (int i = 0; i < game.buttonImages.length; i++) {
                    if (game.buttonImages[i] == null) {
                        game.buttonImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[5] + i)) : null;
                    }
                }
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                break;
            case 15:
                // Every background slot except 1 and 3 is loaded, or cleared when loadFlag is
                // false.
                for (int kind = 0; kind < game.bgImages.length; kind++) {
                    if (kind != 1 && kind != 3) {
                        game.bgImages[kind] = loadFlag ? loadImage(resolvePath(resourcePrefixes[28] + kind)) : null;
                    }
                }
                break;
        }
    }

    public final void loadPanelImages(int panelType, boolean loadFlag) {
        int kind;
        // Branches that assign unconditionally clear their slots when loadFlag is false. Branches
        // guarded by a null check leave loaded images in place. Cases without a body do nothing.
        switch (panelType) {
            case 0:
                // Case 0 ignores loadFlag and empties the map image and every slot in nine image
                // arrays.
                game.mapImage = null;
                for (kind = 0; kind < game.actorImages.length; kind++) {
                    game.actorImages[kind] = null;
                }
                for (kind = 0; kind < game.tileImages.length; kind++) {
                    game.tileImages[kind] = null;
                }
                for (kind = 0; kind < game.statusBarImages.length; kind++) {
                    game.statusBarImages[kind] = null;
                }
                for (kind = 0; kind < game.frameImages.length; kind++) {
                    game.frameImages[kind] = null;
                }
                for (kind = 0; kind < game.headImages.length; kind++) {
                    game.headImages[kind] = null;
                }
                for (kind = 0; kind < game.airCoverImages.length; kind++) {
                    game.airCoverImages[kind] = null;
                }
                for (kind = 0; kind < game.airImages.length; kind++) {
                    game.airImages[kind] = null;
                }
                for (kind = 0; kind < game.dialogImages.length; kind++) {
                    game.dialogImages[kind] = null;
                }
                for (kind = 0; kind < game.backgroundImages.length; kind++) {
                    game.backgroundImages[kind] = null;
                }

                break;
            case 1:
                // Loads /res/win.png, or clears it.
                game.winImages[0] = loadFlag ? loadImage(resolvePath("win")) : null;
                break;
            case 2:
                for (int i = 0; i < game.gameOverImages.length; i++) {
                    // Game-over images come from the project/ folder, indices 0 up to the array
                    // length.
                    game.gameOverImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[6] + i)) : null;
                }
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                for (int i = 0; i < game.buttonImages2.length; i++) {
                    if (game.buttonImages2[i] == null) {
                        game.buttonImages2[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[4] + i)) : null;
                    }
                }
                if (game.buttonImages[4] == null) {
                    game.buttonImages[4] = loadFlag ? loadImage(resolvePath(resourcePrefixes[5] + 4)) : null;
                }
                if (game.buttonImages[6] == null) {
                    game.buttonImages[6] = loadFlag ? loadImage(resolvePath(resourcePrefixes[5] + 6)) : null;
                }
                if (game.bgImages[1] == null) {
                    game.bgImages[1] = loadFlag ? loadImage(resolvePath(resourcePrefixes[28] + 1)) : null;
                }
                game.armamentImages[5] = loadImage(resolvePath(resourcePrefixes[29] + 5));
                if (game.buttonImages[6] == null) {
                    game.buttonImages[6] = loadFlag ? loadImage(resolvePath(resourcePrefixes[5] + 6)) : null;
                }
                if (game.buttonImages[0] == null) {
                    game.buttonImages[0] = loadFlag ? loadImage(resolvePath(resourcePrefixes[5] + 0)) : null;
                }

                break;
            case 8:
                break;
            case 9:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            case 14:
                // Small-game images load only into empty slots, along with tile 75.
                for (int i = 0; i < game.smallGameImages.length; i++) {
                    if (game.smallGameImages[i] == null) {
                        game.smallGameImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[16] + i)) : null;
                    }
                }
                if (game.tileImages[75] == null) {
                    game.tileImages[75] = loadFlag ? loadImage(resolvePath("t75")) : null;
                }
                break;
            case 15:
                break;
            case 16:
                break;
            case 17:
                break;
            case 18:
                for (int i = 0; i < game.worldMapImages.length; i++) {
                    // World map images load from /res/worldmap/<i>.png and portraits from
                    // /res/worldmap/w<i>.png. Each slot is loaded or cleared regardless of its
                    // current value.
                    game.worldMapImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[25] + i)) : null;
                }
                for (int i = 0; i < game.portraitImages.length; i++) {
                    game.portraitImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[25] + "w" + i)) : null;
                }

                break;
            case 19:
                break;
            case 20:
            case 21:
                // Cases 20 and 21 share this code. Button image 0 is reloaded or cleared first.
                game.buttonImages2[0] = loadFlag ? loadImage(resolvePath(resourcePrefixes[4] + 0)) : null;
                for (int i = 0; i < game.armamentImages.length; i++) {
                    // Armament ids 1, 2, 3, 7, 13 and 15 are skipped, as is any slot that is
                    // already loaded.
                    if (game.armamentImages[i] != null || i == 1 || i == 2 || i == 3 || i == 7 || i == 13 || i == 15) {
                        continue;
                    }
                    game.armamentImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[29] + i)) : null;
                }

                break;
            case 22:
                // Pet images load only into empty slots, followed by background image 0.
                for (int i = 0; i < game.petImages.length; i++) {
                    if (game.petImages[i] == null) {
                        game.petImages[i] = loadFlag ? loadImage(resolvePath(resourcePrefixes[30] + i)) : null;
                    }
                }

                if (game.bgImages[0] == null) {
                    game.bgImages[0] = loadFlag ? loadImage(resolvePath(resourcePrefixes[28] + 0)) : null;
                }

                break;
        }
    }

    public final boolean isCommonActorImage(int index) {
        // Linear search over the nine ids in commonActorImageIds.
        for (int i = 0; i < commonActorImageIds.length; i++) {
            if (commonActorImageIds[i] == index) {
                return true;
            }
        }
        return false;
    }

    public final boolean isKeptTile(int index) {
        // Linear search over keptTileIds. A tile id not listed returns false.
        for (int i = 0; i < keptTileIds.length; i++) {
            if (keptTileIds[i] == index) {
                return true;
            }
        }
        return false;
    }

    public final void releaseResources() {
        // Drops the map tables that readMapData built.
        game.mapGrid = null;
        game.tileLookup = null;
        game.atlasCells = null;
        game.cellDefs = null;
        game.background = null;
        data = null;
        // Each panel type is called with loadFlag false to release its images.
        loadPanelImages(18, false);
        loadPanelImages(21, false);
        loadPanelImages(0, false);
        loadPanelImages(7, false);
        loadPanelImages(1, false);
        loadPanelImages(2, false);
        loadPanelImages(22, false);
        loadPanelImages(14, false);
        // Asks the VM to collect the images released above.
        System.gc();
    }

    /**
     * Must run while sceneTileIds is loaded, since the tile release checks the scene's tile list.
     */
    public final void resetForMap(int sceneId) {
        int i;
        int j;
        int h;
        // Actor images whose ids are in commonActorImageIds survive a map change; all others are
        // dropped.
        for (i = 0; i < game.actorImages.length; i++) {
            if (!isCommonActorImage(i)) {
                game.actorImages[i] = null;
            }
        }

        for (h = 0; h < game.tileImages.length; h++) {
            if (!isKeptTile(h)) {
                for (i = 0; i < tileGroups.length; i++) {
                    for (j = 0; j < tileGroups[i].length; j++) {
                        if (h != tileGroups[i][j]) {
                            for (int index = 0; index < sceneTileIds[sceneId].length; index++) {
                                if (h != sceneTileIds[sceneId][index]) {
                                    game.tileImages[h] = null;
                                }
                            }

                        }
                    }
                }

            }
        }

        // Head and air cover images are cleared completely. loadGame reloads the ones the new
        // scene needs.
        for (int typeId = 0; typeId < game.headImages.length; typeId++) {
            game.headImages[typeId] = null;
        }
        for (int i1 = 0; i1 < game.airCoverImages.length; i1++) {
            game.airCoverImages[i1] = null;
        }

        // Releases the panel images for the world map, menu, win and game-over screens by passing
        // loadFlag false.
        loadPanelImages(18, false);
        loadPanelImages(7, false);
        loadPanelImages(1, false);
        loadPanelImages(2, false);
        // Map image and layers go last. loadMapResources rebuilds them for the new scene.
        game.mapImage = null;
        game.background = null;

    }

    private void loadGame(int sceneId) {
        int debugCode = 0;
        try {
            // Order matters. loadSceneSprites runs before loadEnemyImages, so an enemy id that
            // equals a sprite id ends with the enemy's image. It also builds the shadow images
            // from the actor images it has just loaded.
            loadAirImages(sceneId);
            loadMagicBackImages();
            loadMapResources(sceneId);
            debugCode = 1;
            loadSceneSprites(sceneId);
            debugCode = 2;
            // loadHeadImages and loadWaterImage share debugCode 2, so a failure in either is
            // logged with that code.
            loadHeadImages(sceneId);
            loadWaterImage();
            debugCode = 4;
            loadDialogImages();
            debugCode = 5;
            loadStatusBarImages();
            debugCode = 6;
            loadExtraImages(sceneId);
            debugCode = 7;
            loadTileImages(sceneId);
            debugCode = 8;
            loadEnemyImages(sceneId);
            debugCode = 9;
            loadTileGroup(sceneId);

        } catch (Exception ex) {
            // Most steps catch their own errors. An exception that escapes one skips the rest, and
            // debugCode shows the last stage reached.
            System.out.println("loadgame = " + ex + " sp =  " + sceneId + "debug =  " + debugCode);
        }
    }

    private void loadHeadImages(int sceneId) {
        // Scenes not listed load no head images. Each listed slot loads only if empty, for example
        // /res/head/11.png for slot 11 on scene 0.
        switch (sceneId) {
            case 0:
                if (game.headImages[0] == null) {
                    game.headImages[0] = loadImage(resolvePath(resourcePrefixes[27] + 0));
                }
                if (game.headImages[1] == null) {
                    game.headImages[1] = loadImage(resolvePath(resourcePrefixes[27] + 1));
                }
                if (game.headImages[2] == null) {
                    game.headImages[2] = loadImage(resolvePath(resourcePrefixes[27] + 2));
                }
                if (game.headImages[3] == null) {
                    game.headImages[3] = loadImage(resolvePath(resourcePrefixes[27] + 3));
                }
                if (game.headImages[6] == null) {
                    game.headImages[6] = loadImage(resolvePath(resourcePrefixes[27] + 6));
                }
                if (game.headImages[11] == null) {
                    game.headImages[11] = loadImage(resolvePath(resourcePrefixes[27] + 11));
                }

                break;
            case 2:
                if (game.headImages[1] == null) {
                    game.headImages[1] = loadImage(resolvePath(resourcePrefixes[27] + 1));
                }
                if (game.headImages[4] == null) {
                    game.headImages[4] = loadImage(resolvePath(resourcePrefixes[27] + 4));
                }

                break;
            case 8:
            case 20:
                if (game.headImages[1] == null) {
                    game.headImages[1] = loadImage(resolvePath(resourcePrefixes[27] + 1));
                }
                if (game.headImages[7] == null) {
                    game.headImages[7] = loadImage(resolvePath(resourcePrefixes[27] + 7));
                }

                break;
            case 12:
                if (game.headImages[1] == null) {
                    game.headImages[1] = loadImage(resolvePath(resourcePrefixes[27] + 1));
                }
                if (game.headImages[5] == null) {
                    game.headImages[5] = loadImage(resolvePath(resourcePrefixes[27] + 5));
                }
                if (game.headImages[10] == null) {
                    game.headImages[10] = loadImage(resolvePath(resourcePrefixes[27] + 10));
                }

                break;
            case 22:
                if (game.headImages[1] == null) {
                    game.headImages[1] = loadImage(resolvePath(resourcePrefixes[27] + 1));
                }

                break;
            case 25:
                if (game.headImages[1] == null) {
                    game.headImages[1] = loadImage(resolvePath(resourcePrefixes[27] + 1));
                }
                if (game.headImages[5] == null) {
                    game.headImages[5] = loadImage(resolvePath(resourcePrefixes[27] + 5));
                }
                if (game.headImages[6] == null) {
                    game.headImages[6] = loadImage(resolvePath(resourcePrefixes[27] + 6));
                }

                break;

        }
    }

    private void loadDialogImages() {
        // Armament image 10, the dialog images (/res/dialog<n>.png) and the frame images from tip/
        // each load only into empty slots.
        if (game.armamentImages[10] == null) {
            game.armamentImages[10] = loadImage(resolvePath(resourcePrefixes[29] + 10));
        }
        // 对话背景
        for (int index = 0; index < game.dialogImages.length; index++) {
            if (game.dialogImages[index] == null) {
                game.dialogImages[index] = loadImage(resolvePath("dialog" + index));
            }
        }
        for (int id = 0; id < game.frameImages.length; id++) {
            if (game.frameImages[id] == null) {
                game.frameImages[id] = loadImage(resolvePath(resourcePrefixes[17] + id));
            }
        }
    }

    /**
     * Returns the first of two adjacent colorLists rows (source, then target colors) used to
     * recolor an actor image, or -1 to load it unchanged. Id 8 gives 0 on task 6 and 2
     * otherwise. Id 15 gives 2 on task 8, -1 on task 4 and 4 otherwise.
     */
    public final int getColorRow(int imageId) {

        byte[] recoloredIds = new byte[]{8, 15};
        for (int i = 0; i < recoloredIds.length; i++) {
            if (imageId == recoloredIds[i]) {
                if (i == 0) {
                    if (game.gameControl.getStage() == 6) {
                        return i * 2;
                    }
                    return i * 2 + 2;
                }
                if (game.gameControl.getStage() == 8) {
                    return i * 2 + 2;
                }
                if (game.gameControl.getStage() != 4) {
                    return i * 2 + 4;
                }
            }
        }
        return -1;
    }

    /**
     * Fills the actor image slots of the enemies used by one scene. Rows that don't list the scene
     * are skipped, and a row listing it twice loads the image twice.
     */
    private void loadEnemyImages(int sceneId) {
        int debugCode = 0;
        try {
            // Each enemyImageScenes row holds an enemy image id in slot 0 and, after it, the scene
            // ids that use it. The image loads once for each slot that matches.
            for (int j = 0; j < enemyImageScenes.length; j++) {
                for (int i = 1; i < enemyImageScenes[j].length; i++) {
                    if (enemyImageScenes[j][i] != sceneId) {
                        continue;
                    }
                    debugCode = 1;
                    // Recoloring happens only on a combat screen; elsewhere the plain image is
                    // loaded.
                    if (GameCanvas.isCombatScreen()) {
                        debugCode = 2;
                        // getColorRow returns 0, 2, 4 or -1. Any value other than -1 needs
                        // colorLists loaded by loadCgData first.
                        int index = getColorRow(enemyImageScenes[j][0]);
                        debugCode = 3;
                        System.out.println("------------------>index " + index);
                        if (index != -1) {
                            System.out.println("---------------------------------->ENEMY_SCENE[i][0] " + enemyImageScenes[j][0]);
                            debugCode = 4;
                            // Rows index and index + 1 are the source and target lists. Example:
                            // id 8 on task 6 gets index 0, so it uses colorLists rows 0 and 1.
                            game.actorImages[enemyImageScenes[j][0]] = createColoredImage(resolvePath(resourcePrefixes[1] + enemyImageScenes[j][0]), colorLists[index], colorLists[index + 1], false);
                        } else {
                            debugCode = 5;
                            game.actorImages[enemyImageScenes[j][0]] = loadImage(resolvePath(resourcePrefixes[1] + enemyImageScenes[j][0]));
                        }
                    } else {
                        System.out.println("ENEMY_SCENE[i][0] " + enemyImageScenes[j][0] + ", i " + j);
                        debugCode = 6;
                        game.actorImages[enemyImageScenes[j][0]] = loadImage(resolvePath(resourcePrefixes[1] + enemyImageScenes[j][0]));
                    }
                }
            }
        } catch (Exception ex) {
            // A failure stops the scan, so the enemy images after it are not loaded.
            System.out.println("  laodEnemey er= " + ex + "     ,  debug  =   " + debugCode);
        }
    }

    // 瓦片
    private void loadTileImages(int sceneId) {
        int index;
        // sceneTileIds[sceneId] lists the tile ids the scene uses. Each loads from /res/t<id>.png
        // only if it is not already loaded.
        for (index = 0; index < sceneTileIds[sceneId].length; index++) {
            if (game.tileImages[sceneTileIds[sceneId][index]] == null) {
                // Example: a tile id 40 loads /res/t40.png into tileImages[40]. The ids are bytes,
                // so they must be in range of tileImages.
                game.tileImages[sceneTileIds[sceneId][index]] = loadImage(resolvePath("t" + sceneTileIds[sceneId][index]));
            }
        }
    }

    private void loadExtraImages(int sceneId) {
        // Only scene 0 loads extras: the panels 20 and 14 and world map images 8 to 11.
        if (sceneId == 0) {
            this.loadPanelImages(20, true);
            this.loadPanelImages(14, true);
            game.worldMapImages[8] = loadImage(resolvePath(resourcePrefixes[25] + 8));
            game.worldMapImages[9] = loadImage(resolvePath(resourcePrefixes[25] + 9));
            game.worldMapImages[10] = loadImage(resolvePath(resourcePrefixes[25] + 10));
            game.worldMapImages[11] = loadImage(resolvePath(resourcePrefixes[25] + 11));
        }
    }

    public static final void loadWaterImage() {
        // Nothing happens until SplashScreen is ready, so a later call can still load the image.
        // Once loaded, it is passed to SplashScreen.applyWater and is not loaded again.
        if (!SplashScreen.isReady()) {
            return;
        }
        if (game.waterImage == null) {
            game.waterImage = loadImage(resolvePath("back/water"));
            SplashScreen.applyWater(game.waterImage);
        }
    }

    public final void loadAirImages(int sceneId) {
        // Scene 2 loads air/<i> images, and scene 0 loads cover images from air/c<i>. Both fill
        // only empty slots.
        if (sceneId == 2) {
            for (int i = 0; i < game.airImages.length; i++) {
                if (game.airImages[i] == null) {
                    game.airImages[i] = loadImage(resolvePath(resourcePrefixes[31] + i));
                }
            }
        } else if (sceneId == 0) {
            for (int i = 0; i < game.airCoverImages.length; i++) {
                if (game.airCoverImages[i] == null) {
                    game.airCoverImages[i] = loadImage(resolvePath(resourcePrefixes[32] + i));
                }
            }
        }
    }

    public final void loadMagicBackImages() {
        // Loads /res/magicBack/<i>.png into each empty background image slot.
        for (int index = 0; index < game.backgroundImages.length; index++) {
            if (game.backgroundImages[index] == null) {
                game.backgroundImages[index] = loadImage(resolvePath(resourcePrefixes[33] + index));
            }
        }

    }

    private void loadStatusBarImages() {
        int count = game.statusBarImages.length;
        for (int index = 0; index < count; index++) {
            // Slot 1 is never loaded here, and slots that are already filled are skipped.
            if (game.statusBarImages[index] != null || index == 1) {
                continue;
            }
            game.statusBarImages[index] = loadImage(resolvePath(resourcePrefixes[26] + index));
        }
    }

    private void loadSceneSprites(int sceneId) {
        int index;
        // Scenes 0 and 3 load fixed lists of actor images. These load on every call, whether or
        // not the slot is already filled.
        System.out.println("GameScreen.sceneIndex " + GameCanvas.screenId);
        switch (sceneId) {

            case 0:
                final byte[] scene0ImageIds = new byte[]{0, 1, 2, 23, 25};
                for (index = 0; index < scene0ImageIds.length; index++) {
                    game.actorImages[scene0ImageIds[index]] = loadImage(resolvePath(resourcePrefixes[1] + scene0ImageIds[index]));
                }

                break;
            case 3:
                final byte[] scene3ImageIds = new byte[]{0, 2, 23, 26};
                for (index = 0; index < scene3ImageIds.length; index++) {
                    game.actorImages[scene3ImageIds[index]] = loadImage(resolvePath(resourcePrefixes[1] + scene3ImageIds[index]));
                }

                break;

            default:
                // Other scenes load the ids listed in commonActorImageIds, the same ids that
                // resetForMap keeps.
                for (index = 0; index < commonActorImageIds.length; index++) {
                    game.actorImages[commonActorImageIds[index]] = loadImage(resolvePath(resourcePrefixes[1] + commonActorImageIds[index]));
                }

                break;
        }
        // Shadow images are built only once, from the actor images loaded just above. The scene 0
        // list has no id 3, so scene 0 skips type 3; if scene 0 builds them, that row stays null
        // afterwards. Actor.shadowTypes values index the first dimension, so they must be 0 to 3.
        if (Actor.shadowImages == null) {
            Actor.shadowImages = new Image[4][5];
            for (int i = 1; i <= 5; i++) {
                for (int j = 0; j < Actor.shadowTypes.length; j++) {
                    System.out.println("i  " + i + ", j  " + j + " Person.alphaImageName[j],  " + Actor.shadowTypes[j]);
                    if (sceneId != 0 || Actor.shadowTypes[j] != 3) {
                        // Example: i = 1 gives alpha 255 - 42 = 213 in column 4, and i = 5 gives
                        // 45 in column 0, so column 0 holds the faintest copy.
                        Actor.shadowImages[Actor.shadowTypes[j]][5 - i] = Draw.withAlpha(game.actorImages[Actor.shadowTypes[j]], 255 - i * 42);
                    }
                }

            }
        }
    }

    private void convertImageColors(byte[] imgBytes, int[] srcColors, int[] dstColors, boolean replaceAll) { // 变色
        int debugCode = 0;
        try {
            int plteOffset = 0;
            int crc = -1;
            debugCode = 2;
            // Scans for the first occurrence of the four bytes "PLTE". If none is found,
            // plteOffset stays 0 and reading index -4 throws, so the bytes are left unchanged.
            for (int i = 0; i < imgBytes.length; i++) {
                if (imgBytes[i] == (byte) 'P' && imgBytes[i + 1] == (byte) 'L'
                        && imgBytes[i + 2] == (byte) 'T' && imgBytes[i + 3] == (byte) 'E') {
                    plteOffset = i;

                    break;
                }
            }
            debugCode = 3;
            // In the PNG chunk layout the big-endian data length sits in the four bytes before the
            // chunk type, and the palette data begins right after the type.
            int plteLen = ((imgBytes[plteOffset - 4] & 0xff) << 24)
                    | ((imgBytes[plteOffset - 3] & 0xff) << 16)
                    | ((imgBytes[plteOffset - 2] & 0xff) << 8)
                    | (imgBytes[plteOffset - 1] & 0xff);
            debugCode = 30;
            if (!replaceAll) {
                debugCode = 4;
                // Each source color is checked against every palette entry in turn. A replacement
                // that equals a later source color is replaced again by that later pair. Example:
                // source 0xFF0000 with target 0x00FF00 turns the palette entry FF 00 00 into 00 FF
                // 00.
                for (int i = 0; i < srcColors.length; i++) {
                    // Each palette entry is 3 bytes, so plteLen / 3 entries are compared.
                    for (int j = 0; j < plteLen / 3; j++) {
                        final int pos = plteOffset + 4 + j * 3;

                        int r = imgBytes[pos] & 0xff,
                         g = imgBytes[pos + 1] & 0xff,
                         b = imgBytes[pos + 2] & 0xff;

                        if (r == (srcColors[i] >> 16 & 0xff)
                                && g == (srcColors[i] >> 8 & 0xff)
                                && b == (srcColors[i] & 0xff)) {
                            imgBytes[pos] = (byte) (dstColors[i] >> 16 & 0xff);
                            imgBytes[pos + 1] = (byte) (dstColors[i] >> 8 & 0xff);
                            imgBytes[pos + 2] = (byte) (dstColors[i] & 0xff);
                        }

                    }
                }
            } else {
                debugCode = 5;
                // replaceAll paints every palette entry with dstColors[0], and the other list
                // entries are ignored.
                for (int i = 0; i < plteLen / 3; i++) {
                    final int pos = plteOffset + 4 + i * 3;

                    imgBytes[pos] = (byte) (dstColors[0] >> 16 & 0xff);
                    imgBytes[pos + 1] = (byte) (dstColors[0] >> 8 & 0xff);
                    imgBytes[pos + 2] = (byte) (dstColors[0] & 0xff);

                }
            }
            debugCode = 6;
            // The CRC covers the 4 type bytes and the palette data, plteLen + 4 bytes from the
            // type. It is stored right after the data, so the chunk's checksum matches the edited
            // palette and decoders accept it.
            for (int i = plteOffset; i < plteOffset + plteLen + 4; i++) {
                crc = this.crc32Update(imgBytes[i], crc);
            }
            debugCode = 7;
            // The running value started at -1 and is complemented here, as CRC-32 requires, then
            // written in big-endian order.
            imgBytes[plteOffset + 4 + plteLen] = (byte) ((crc = ~crc) >> 24);
            imgBytes[plteOffset + 4 + plteLen + 1] = (byte) (crc >> 16);
            imgBytes[plteOffset + 4 + plteLen + 2] = (byte) (crc >> 8);
            imgBytes[plteOffset + 4 + plteLen + 3] = (byte) crc;
        } catch (Exception ex) {
            System.out.println("imgConvert error " + ex + " debug= " + debugCode);
        }
    }

    private int crc32Update(byte b, int crc) {
        // One CRC-32 step per bit, using the reflected polynomial 0xEDB88320 that PNG uses. The
        // caller supplies the starting value and applies the final complement.
        crc ^= b & 0xff;
        for (int i = 0; i < 8; ++i) {
            if ((crc & 1) != 0) {
                crc = crc >>> 1 ^ 0xedb88320;
            } else {
                crc >>>= 1;
            }
        }
        return crc;
    }

    private void readMapData(int sceneId) {
        System.out.println(" <readMapData>");
        // Scene 3 gets a fixed 20 by 200 size, and none of the map tables are read for it.
        if (sceneId == 3) {
            game.mapHeight = 20;
            game.mapWidth = 200;
            return;
        }
        int debugCode = 0;
        try {
            DataInputStream is = new DataInputStream(getClass()
                    .getResourceAsStream(resolvePath(resourcePrefixes[3] + "newbig" + sceneId + ".bin")));
            int tableLen = 0;
            debugCode = 1;
            game.mapHeight = is.readShort();
            game.mapWidth = is.readShort();
            debugCode = 2;
            tableLen = is.readInt();
            game.mapGrid = new byte[tableLen];
            debugCode = 3;
            is.readFully(game.mapGrid);

            debugCode = 6;
            tableLen = is.readInt();
            // The second block is read in 2-byte pairs. Example: a length of 10 gives 5 pairs.
            game.tileLookup = new byte[tableLen / 2][2];
            debugCode = 7;
            for (int i = 0; i < tableLen / 2; i++) {
                is.readFully(game.tileLookup[i]);
            }

            debugCode = 8;
            tableLen = is.readInt();
            game.atlasCells = new byte[tableLen];
            is.readFully(game.atlasCells);

            debugCode = 9;
            tableLen = is.readInt();
            game.cellDefs = new byte[tableLen];
            debugCode = 10;
            is.readFully(game.cellDefs);
            debugCode = 11;
            is.close();

            debugCode = 20;
            is = null;
        } catch (IOException ex) {
            // Only IOException is caught here. Tables read before the error keep their new
            // content.
            System.out.println("readMapData error ex = " + ex + "   debug  = " + debugCode);
        }
    }

    public final void saveSceneInfo() {
        RecordStore recordStore = null;
        byte[] sceneBuffer = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // writeByte keeps only the low 8 bits, so the record is one byte and screen ids above
            // 127 read back negative.
            dataOutputStream.writeByte(GameCanvas.screenId);
            sceneBuffer = byteArrayOutputStream.toByteArray();
            recordStore = RecordStore.openRecordStore("saveScene", true);
            // The first record added to an empty store gets id 1, so later saves overwrite that
            // same record.
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(sceneBuffer, 0, sceneBuffer.length);
            } else {
                recordStore.setRecord(1, sceneBuffer, 0, sceneBuffer.length);
            }
            recordStore.closeRecordStore();
            byteArrayOutputStream.close();
            byteArrayOutputStream = null;
            dataOutputStream.close();
            dataOutputStream = null;
        } catch (Exception ex) {
            System.out.println("saveSceneInfor error = " + ex);
        }
    }

    public final boolean loadSceneInfo() {
        RecordStore recordStore = null;
        byte[] savedData = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("saveScene", true);
            // An empty store means no scene has been saved yet. The result is false and screenId
            // is left as it was.
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return false;
            }
            savedData = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            byteArrayInputStream = new ByteArrayInputStream(savedData);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // The saved byte restores both screenId and pendingScreen.
            GameCanvas.screenId = (game.pendingScreen = dataInputStream.readByte());
        } catch (Exception ex) {
            System.out.println("getSceneId error " + ex);
            return false;
        }
        return true;
    }

    public final void savePointInfo(Actor playerActor) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The record is 5 bytes: posX and posY as shorts, then flags as one byte.
            dataOutputStream.writeShort(playerActor.posX);
            dataOutputStream.writeShort(playerActor.posY);
            dataOutputStream.writeByte(playerActor.flags);
            byte[] savedData = byteArrayOutputStream.toByteArray();
            RecordStore recordStore = RecordStore.openRecordStore("savePoint", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(savedData, 0, savedData.length);
            } else {
                recordStore.setRecord(1, savedData, 0, savedData.length);
            }
            recordStore.closeRecordStore();
            byteArrayOutputStream.close();
            byteArrayOutputStream = null;
            dataOutputStream.close();
            dataOutputStream = null;
        } catch (RecordStoreException ex) {
            System.out.println("savePointInfor error = " + ex);
        } catch (IOException ex) {
            System.out.println("savePointInfor error = " + ex);
        }
    }

    /**
     * Reads the 5-byte record written by savePointInfo into the given object's posX, posY and
     * flags. Returns false when the store is empty or a read fails.
     */
    public final boolean loadPointInfo(Camera playerActor) {
        RecordStore recordStore = null;
        byte[] savedData = null;
        ByteArrayInputStream byteArrayInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            recordStore = RecordStore.openRecordStore("savePoint", true);
            if (recordStore.getNumRecords() == 0) {
                recordStore.closeRecordStore();
                return false;
            }
            savedData = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            byteArrayInputStream = new ByteArrayInputStream(savedData);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            playerActor.posX = dataInputStream.readShort();
            playerActor.posY = dataInputStream.readShort();
            playerActor.flags = dataInputStream.readByte();
        } catch (Exception ex) {
            System.out.println("getSavePointInfor error = " + ex);
            return false;
        }
        return true;
    }

    public final byte[] savePersonInfo(Actor playerActor) {
        byte[] result = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        int debugCode = 0;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            // Fields are written with no lengths or tags, so loadPersonInfo must read them in
            // exactly this order. The array loops use the current array lengths, so changing any
            // length shifts every later field in older saves.
            dos.writeShort(playerActor.posX);
            dos.writeShort(playerActor.posY);
            dos.writeByte(playerActor.flags);

            // game.pet must be non-null here. Otherwise the exception is logged, nothing is stored
            // and the result is null.
            dos.writeByte(game.pet.kind);
            dos.writeShort(Camera.fullBarWidth);
            dos.writeByte(Game.currentStage);
            for (int i = 0; i < Actor.slotDefaults.length; i++) {
                dos.writeShort(playerActor.slots[i].value);
            }
            for (int i = 0; i < GameCanvas.stakes.length; i++) {
                dos.writeInt(GameCanvas.stakes[i]);
            }
            for (int i = 0; i < GameCanvas.maxLevelReached.length; i++) {
                dos.writeBoolean(GameCanvas.maxLevelReached[i]);
            }
            for (int i = 0; i < Camera.armLevels.length; i++) {
                dos.writeByte(Camera.armLevels[i]);
            }
            for (int i = 0; i < GameCanvas.petsOwned.length; i++) {
                dos.writeByte(GameCanvas.petsOwned[i]);
            }
            for (int i = 0; i < Draw.demoFlags.length; i++) {
                dos.writeByte(Draw.demoFlags[i]);
            }
            for (int i = 0; i < GameCanvas.tutorialFlags.length; i++) {
                dos.writeByte(GameCanvas.tutorialFlags[i]);
            }
            for (int i = 0; i < Game.stageStates.length; i++) {
                dos.writeByte(Game.stageStates[i]);
            }
            for (int i = 0; i < Camera.armCounts.length; i++) {
                dos.writeByte(Camera.armCounts[i]);
            }
            for (int i = 0; i < Camera.levelCounts.length; i++) {
                dos.writeByte(Camera.levelCounts[i]);
            }
            for (int i = 0; i < GameCanvas.petBonuses.length; i++) {
                dos.writeShort(GameCanvas.petBonuses[i]);
            }
            for (int i = 0; i < GameCanvas.bonusStates.length; i++) {
                dos.writeInt(GameCanvas.bonusStates[i]);
            }
            for (int i = 0; i < GameCanvas.eventFlags.length; i++) {
                dos.writeByte(GameCanvas.eventFlags[i]);
            }
            dos.writeByte(playerActor.kind);
            dos.writeByte(Camera.selectedIcon);
            for (int i = 0; i < Camera.iconValues.length; i++) {
                dos.writeShort(Camera.iconValues[i]);
            }
            for (int i = 0; i < game.petLevels.length; i++) {
                dos.writeByte(game.petLevels[i]);
            }
            for (int i = 0; i < GameCanvas.petStakes.length; i++) {
                dos.writeInt(GameCanvas.petStakes[i]);
            }
            dos.writeShort(GameCanvas.roundsLeft);
            dos.writeShort(GameCanvas.roundsPlayed);
            dos.writeBoolean(game.petSummoned);
            dos.writeBoolean(game.pet.engaged);
            dos.writeByte(game.selectedPet);
            dos.writeByte(Camera.rewardTotal);

            final byte[] savedData = bos.toByteArray();
            RecordStore rs = null;
            rs = RecordStore.openRecordStore("savePer", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(savedData, 0, savedData.length);
            } else {
                rs.setRecord(1, savedData, 0, savedData.length);
            }
            rs.closeRecordStore();
            rs = null;
            bos.close();
            bos = null;
            dos.close();
            dos = null;
            // Only a fully stored save returns its bytes; any failure leaves null.
            result = savedData;
        } catch (Exception ex) {
            System.out.println("savePersonInfo error " + ex + " debug = " + debugCode);
        }
        return result;
    }

    public final boolean loadPersonInfo(Actor playerActor) {
        boolean result = true;
        RecordStore rs = null;
        byte[] savedData = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        int debugCode = 0;
        try {
            rs = RecordStore.openRecordStore("savePer", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }
            savedData = rs.getRecord(1);
            rs.closeRecordStore();
            bis = new ByteArrayInputStream(savedData);
            dis = new DataInputStream(bis);

            // Mirrors savePersonInfo field by field. A short or older record throws EOFException,
            // which gives false, and the fields read before it remain overwritten.
            playerActor.posX = dis.readShort();
            playerActor.posY = dis.readShort();
            playerActor.flags = dis.readByte();
            // game.pet must exist before loading, since the pet kind and engaged flag are written
            // into it.
            game.pet.kind = dis.readByte();
            Camera.fullBarWidth = dis.readShort();
            Game.currentStage = dis.readByte();
            for (int i = 0; i < Actor.slotDefaults.length; i++) {
                playerActor.slots[i].value = dis.readShort();
            }
            for (int i = 0; i < GameCanvas.stakes.length; i++) {
                GameCanvas.stakes[i] = dis.readInt();
            }
            for (int i = 0; i < GameCanvas.maxLevelReached.length; i++) {
                GameCanvas.maxLevelReached[i] = dis.readBoolean();
            }
            for (int i = 0; i < Camera.armLevels.length; i++) {
                Camera.armLevels[i] = dis.readByte();
            }
            for (int i = 0; i < GameCanvas.petsOwned.length; i++) {
                GameCanvas.petsOwned[i] = dis.readByte();
            }
            for (int i = 0; i < Draw.demoFlags.length; i++) {
                Draw.demoFlags[i] = dis.readByte();
            }

            for (int i = 0; i < GameCanvas.tutorialFlags.length; i++) {
                GameCanvas.tutorialFlags[i] = dis.readByte();
            }
            for (int i = 0; i < Game.stageStates.length; i++) {
                Game.stageStates[i] = dis.readByte();
            }
            for (int i = 0; i < Camera.armCounts.length; i++) {
                Camera.armCounts[i] = dis.readByte();
            }
            for (int i = 0; i < Camera.levelCounts.length; i++) {
                Camera.levelCounts[i] = dis.readByte();
            }
            for (int i = 0; i < GameCanvas.petBonuses.length; i++) {
                GameCanvas.petBonuses[i] = dis.readShort();
            }
            for (int i = 0; i < GameCanvas.bonusStates.length; i++) {
                GameCanvas.bonusStates[i] = dis.readInt();
            }
            for (int i = 0; i < GameCanvas.eventFlags.length; i++) {
                GameCanvas.eventFlags[i] = dis.readByte();
            }

            playerActor.kind = dis.readByte();
            Camera.selectedIcon = dis.readByte();
            for (int i = 0; i < Camera.iconValues.length; i++) {
                Camera.iconValues[i] = dis.readShort();
            }

            for (int i = 0; i < game.petLevels.length; i++) {
                game.petLevels[i] = dis.readByte();
            }
            for (int i = 0; i < GameCanvas.petStakes.length; i++) {
                GameCanvas.petStakes[i] = dis.readInt();
            }
            GameCanvas.roundsLeft = dis.readShort();
            GameCanvas.roundsPlayed = dis.readShort();
            game.petSummoned = dis.readBoolean();
            game.pet.engaged = dis.readBoolean();
            // selectedPet is later used to index tileGroups, so a saved value outside 0 to 4 would
            // break loadTileGroup.
            game.selectedPet = dis.readByte();
            Camera.rewardTotal = dis.readByte();
        } catch (Exception ex) {
            System.out.println("getPersonInfo error = " + ex + " debug = " + debugCode);
            result = false;
        }
        return result;
    }

    @Override
    public final void run() {
        // Cleared before any work, so the game can wait on loadingFinished until this thread sets
        // it again at the end.
        GameCanvas.loadingFinished = false;
        switch (loadAction) {
            case 0:
                // resetForMap releases the old images first, using the new screen's sceneTileIds.
                // readMapData then builds the map tables, and loadGame loads images before the
                // per-scene object and track tables are read.
                resetForMap(GameCanvas.screenId);
                readMapData(GameCanvas.screenId);
                loadGame(GameCanvas.screenId);
                loadObjectData(GameCanvas.screenId);
                loadTrackData(GameCanvas.screenId);
                break;
            case 16:
                // Action 16 loads the fixed scene 21 and then calls game.loadGameData once the
                // scene data is in place.
                readMapData(21);
                loadSceneResources(21);
                loadObjectData(21);
                loadTrackData(21);
                game.loadGameData();
                break;
            case 18:
                // Action 18 releases the map and then loads the world map and portrait images of
                // panel 18.
                resetForMap(GameCanvas.screenId);
                loadPanelImages(18, true);
                break;
        }
        GameCanvas.loadingFinished = true;
        // Requests a collection after the buffers and images released during the load.
        System.gc();
    }

}
