import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

/**
 * Writes the placeholder resource set under src/main/resources/res/ in the layouts that
 * ResourceLoader and SmsPayment read. Run from the repository root: java tools/MakeResources.java
 *
 * Tables are nested int arrays written by put(): the layout string names the width of each count
 * from the outside in ('b' unsigned byte, 's' short) and ends with the element width ('b', 's',
 * 'i'). Every image is one flat colour (or fully transparent) and is wrapped in the container
 * that ResourceLoader.readPngBytes reads. The output is the same on every run.
 */
public class MakeResources {
    static final String RES = "src/main/resources/res/";
    /** Scene ids 0..25. */
    static final int SCENES = 26;
    static final int SPRITE_SETS = 27, ACTOR_SETS = 22, ANIM_SETS = 40, ANIMS = 64;
    /** Actor set, box row and action-map row of the people (Monster2 rows). */
    static final int PEOPLE = 20;

    // ---------------------------------------------------------------- colours (0 = transparent)
    static final int CLEAR = 0, SKY = 0x203858, GROUND = 0x806040, HERO = 0xE0E0F0, FOE = 0xC03030,
            FOLK = 0x30A050, PROP = 0xE0C040, BAR = 0x40C040, PANEL = 0x202040, WATER = 0x2050A0;

    public static void main(String[] args) throws IOException {
        scenes = content();
        strings();
        tell();
        otherData();
        drawOtherData();
        drawActorData();
        personData();
        spData();
        trackInfor();
        cgInfor();
        maps();
        music();
        payment();
        images();
    }

    // ================================================================ content

    /**
     * The hub, the opening CG, and the two levels that the world map links (Game.stageNodes,
     * GameCanvas.worldMapScenes): node 1 loads screen 2 (open once task 3 is received), node 2 loads
     * screen 24 (locked until task 4 is received). Screen 3 is the flight level behind screen 2.
     */
    static final int HUB = 0, LEVEL_A = 2, FLIGHT = 3, LEVEL_B = 24, CG = 21;
    /** Ground line: the feet of everything standing on rows 17..19. */
    static final int FLOOR = 272;
    /**
     * Body boxes (Boss.attackBoxes rows) of the attacking enemies: their attack script 2 in
     * enemyScripts is the fighter's blow (action 8) or the shooter's shot (action 13).
     */
    static final int SHOT_BOX = 1, MELEE_BOX = 6;
    /** Dialog types of the hub's people (GameCanvas.handleDialogEnd). */
    static final int STORY = 6, SLOTS = 7, TALK = 8, ARMS = 9, STATUS = 10;

    static Scene[] content() {
        Scene[] sc = new Scene[SCENES];
        for (int s = 0; s < SCENES; s++) sc[s] = new Scene();
        sc[CG].width = 40;

        Scene hub = sc[HUB];
        hub.width = 56;
        hub.spawns = fill(4, spawn(192, FLOOR, 1));
        // a ledge at x 48..112 (top y 208) with a step at x 112..144 (top 240): GameCanvas.enterScene
        // puts the first person at (75, 208) once task 2 is done
        hub.blocks = new int[][] {{3, 7, 13}, {7, 9, 15}};
        // the world-map zone (GameCanvas.enterZone on screen 0: stand in it and press 5)
        hub.sp[EXITS] = new int[][] {{384, 224, 64, 48, HUB, 0}};
        // the slot-machine door (type 8, Monster: [x, y, mode, type])
        hub.sp[DOORS] = new int[][] {{880, 240, 0, 8}};
        // a slot-machine ticket (pickup type 16, Bullet: [x, y, type]) on the floor just left of the spawn
        hub.sp[PICKUPS] = new int[][] {{160, FLOOR - 16, 16}};
        // the people (GameCanvas.personRanges picks a slice per task): slice 0 (tasks 0..2, told at
        // the hub without leaving it) rows 0..6, then per boss task t = 3..16 the slice of pair t +
        // 1, five rows from 7 + 5 (t - 3). Row 0 of a slice, the elder who tells the story and
        // hands the tasks over, is GameCanvas.enterScene's people[0], which stands on the ledge
        // (75, 208) once task 2 is done; row 1 (people[1]) is shown only after task 4.
        int[][] people = new int[7 + 5 * 14][];
        people[0] = person(704, STORY, STORY_FIRST[0]);
        people[1] = person(288, TALK, TEXT_TALK);
        people[2] = person(512, ARMS, TEXT_ARMS);
        people[3] = person(576, STATUS, TEXT_STATUS);
        people[4] = person(640, SLOTS, TEXT_SLOTS);
        people[5] = person(768, STORY, STORY_FIRST[1]);
        people[6] = person(832, STORY, STORY_FIRST[2]);
        for (int task = 3; task <= 16; task++) {
            int r = 7 + 5 * (task - 3);
            people[r] = person(704, STORY, 8 + 2 * (task - 3));
            for (int i = 1; i < 5; i++) people[r + i] = people[i];
        }
        hub.sp[PERSONS] = people;

        Scene a = sc[LEVEL_A];
        // 200 cells: screen 3 has no map and keeps the arrays of this screen
        a.width = 200;
        a.spawns = fill(4, spawn(96, FLOOR, 1));
        // walking off the left end leads back to the hub
        a.sp[EXITS] = new int[][] {{0, 208, 32, 64, HUB, 0}};
        a.sp[DOORS] = new int[][] {
            door(1120, 256, 16, 32, 16, 0, 100, 0),  // 0 spikes (type 16, 100 damage)
            door(1152, 256, 16, 32, 16, 0, 100, 0),  // 1 spikes
            door(1000, 208, 12, 32, 64, 14, 0, 1)};  // 2 exit (type 12 sub 14: screen 2 -> 3), hidden until boss 19 falls
        // a combat zone: wave set 0, no extra wave, appear effect 18, no follow-up command
        a.sp[ZONES] = new int[][] {{LEVEL_A, 400, 176, 64, 96, 0, 0, 0, 0, 18, -1, -1, -1}};
        // two enemies of type 0, 12 HP each, stand in the view that the zone locks (x 312..552 for a
        // hero who walks in; their scripts wait, so they do not walk in from beyond its edge)
        a.track[0] = new int[0][];
        a.track[1] = new int[0][][];
        a.track[2] = new int[][][] {{{496, FLOOR, 12, 0, 0, 0, -1, -1}, {520, FLOOR, 12, 0, 0, 0, -1, -1}}};

        // the flight level scrolls over screen 2's map; at x 1200 it leads back to the hub
        Scene f = sc[FLIGHT];
        f.sp[EXITS] = new int[][] {{1200, 0, 128, 320, HUB, 0}};

        Scene b = sc[LEVEL_B];
        b.width = 40;
        // the hero starts between the shooter (left) and the fighter (right), out of their reach
        b.spawns = fill(4, spawn(320, FLOOR, 1));
        // the exit zone at the right end leads back to the hub
        b.sp[EXITS] = new int[][] {{608, 208, 32, 64, HUB, 0}};
        // a chest (type 10, mode 1: opened by the hits of one blow) that drops a soul (pickup type 2)
        b.sp[DOORS] = new int[][] {{344, 240, 0, 10, 16, 32, 0, 0, 0, 0, 1, 0, -1, -1, 2, 0}};
        // two enemies that stand until the hero comes near ([x, y, hp, body box, enemy type, minX,
        // maxX]; script 3 waits): left a type-9 shooter, whose box SHOT_BOX reaches 130 px either
        // way, right a type-0 fighter facing left, whose box MELEE_BOX reaches 48 px ahead
        b.track[0] = new int[][] {{100, FLOOR, 30, SHOT_BOX, 9, -1, -1}, {540, FLOOR, 30, MELEE_BOX, 0, -1, -1}};
        b.track[1] = new int[][][] {{{100, 30000}}, {{100, 30000}}};
        b.track[2] = new int[0][][];
        return sc;
    }

    // ---------------------------------------------------------------- dialog texts (tell/0)

    /**
     * First dialog line of the story tasks 0..2 (Game.dialogRanges); boss task t hands over with
     * lines 8 + 2(t - 3) and 9 + 2(t - 3).
     */
    static final int[] STORY_FIRST = {0, 3, 6};
    static final int TEXT_INTRO = 36, TEXT_TALK = 37, TEXT_SLOTS = 38, TEXT_ARMS = 39, TEXT_STATUS = 40, TEXT_CG = 41;

    /**
     * The texts of GameCanvas.readText (localStrings), read from /res/tell/0 as one "short n; n x
     * UTF" section. Each starts with two letters: speaker (speakerNames) and portrait (headImages;
     * 'i' = none, 'z' keeps both). Lines 2, 4, 5, 7 are the reminders that end a dialog; 115..117
     * and 125 + task pop up in a box.
     */
    static String[] texts() {
        String[] t = new String[142];
        for (int i = 0; i < t.length; i++) t[i] = "";
        // three lines in the typing box (10 + 13 + 12 characters beside the speaker's name), so it pages
        t[0] = "bb\u4f60\u7ec8\u4e8e\u9192\u4e86\u3002\u9b54\u738b\u7684\u519b\u961f\u88ad\u51fb\u4e86\u6751\u5b50\uff0c\u6751\u91cc\u7684\u4eba\u90fd\u5728\u7b49\u4f60\uff0c\u5feb\u53bb\u548c\u4ed6\u4eec\u8c08\u8c08\u5427\u3002"; // You are awake at last. The demon king's army attacked the village; the villagers wait for you, go and talk with them.
        t[1] = "bb\u6751\u91cc\u7684\u4eba\u90fd\u5728\u7b49\u4f60\u3002";           // The villagers are waiting for you.
        t[2] = "bb\u6709\u4e8b\u518d\u6765\u627e\u6211\u3002";                         // Come back if you need me.
        t[3] = "dd\u6211\u80fd\u5e2e\u4f60\u5f3a\u5316\u6b66\u5668\u3002";             // I can strengthen your weapon.
        t[4] = "cc\u9b42\u53ef\u4ee5\u7528\u6765\u63d0\u5347\u80fd\u529b\u3002";       // Souls raise your abilities.
        t[5] = "dd\u6709\u5956\u5238\u5c31\u80fd\u73a9\u8001\u864e\u673a\u3002";       // With tickets you can play the slot machine.
        t[6] = "cc\u5230\u4f20\u9001\u70b9\u63095\u952e\u6253\u5f00\u5730\u56fe\u3002"; // Press 5 at the portal to open the map.
        t[7] = "bb\u8def\u4e0a\u5c0f\u5fc3\u3002";                                       // Take care on the road.
        for (int task = 3; task <= 16; task++) {
            int i = 8 + 2 * (task - 3);
            t[i] = "bb\u53c8\u6709\u65b0\u7684\u4efb\u52a1\u4e86\u3002";               // There is a new task.
            t[i + 1] = "bb\u5feb\u53bb\u5427\uff01";                                     // Go now!
            t[125 + task] = "zz\u63d0\u793a\uff1a\u6253\u5012\u8fd9\u91cc\u7684\u9996\u9886\u3002"; // Hint: defeat the leader there.
        }
        t[8] = "bb\u4e1c\u8fb9\u7684\u9b54\u7269\u8d8a\u6765\u8d8a\u591a\u4e86\u3002"; // The monsters in the east grow in number.
        t[9] = "bb\u53bb\u628a\u5b83\u4eec\u7684\u9996\u9886\u6253\u5012\uff01";       // Go and defeat their leader!
        t[TEXT_INTRO] = "aa\u8fd9\u662f\u54ea\u91cc\uff1f";                             // Where am I?
        t[TEXT_TALK] = "cc\u4eca\u5929\u5929\u6c14\u771f\u597d\u3002";                 // Nice weather today.
        t[TEXT_SLOTS] = "dd\u6765\u73a9\u4e00\u628a\u8001\u864e\u673a\u5427\uff01";   // Come and play the slot machine!
        t[TEXT_ARMS] = "dd\u8981\u5f3a\u5316\u6b66\u5668\u5417\uff1f";                 // Upgrade your weapon?
        t[TEXT_STATUS] = "bb\u8981\u63d0\u5347\u4f53\u8d28\u5417\uff1f";               // Raise your constitution?
        t[TEXT_CG] = "hi\u9b54\u738b\u7684\u519b\u961f\u6765\u88ad\u4e86\uff01";       // The demon king's army attacks!
        t[115] = "zz\u5148\u53bb\u548c\u6751\u91cc\u7684\u4eba\u8c08\u8c08\u5427\u3002"; // Talk with the villagers first.
        t[116] = "zz\u53ef\u4ee5\u53bb\u627e\u94c1\u5320\u5f3a\u5316\u6b66\u5668\u3002"; // The smith can upgrade your weapon.
        t[117] = "zz\u4f20\u9001\u70b9\u5728\u6751\u5b50\u4e2d\u95f4\u3002";           // The portal is in the middle of the village.
        return t;
    }

    static void tell() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        String[] t = texts();
        o.writeShort(t.length);
        for (String s : t) o.writeUTF(s);
        write("tell/0", b.toByteArray());
    }

    /**
     * A person of the hub (personRows, Monster2): [x, y, pc, animSet, kind, facing, start,
     * dialogType, message, hp], facing left, shown and active.
     */
    static int[] person(int x, int dialogType, int message) {
        return new int[] {x, FLOOR, PEOPLE, PEOPLE, PEOPLE, 0, 0, dialogType, message, 9999};
    }

    /**
     * A trap-door row (doorRows, 16 columns): [x, y, anim, type, w, h, sub, velY, kind, damage,
     * mode, hidden, cmdType, cmdIndex, dropType, time].
     */
    static int[] door(int x, int y, int type, int w, int h, int sub, int damage, int hidden) {
        return new int[] {x, y, 0, type, w, h, sub, 0, 0, damage, 0, hidden, -1, -1, -1, 0};
    }

    // ================================================================ tables

    /** One nested int array in the given layout (see the class comment). */
    static void put(DataOutputStream o, Object a, String layout) throws IOException {
        char w = layout.charAt(0);
        if (layout.length() == 1) {
            int v = (Integer) a;
            if (w == 'b') o.writeByte(v);
            else if (w == 's') o.writeShort(v);
            else o.writeInt(v);
            return;
        }
        int n = Array.getLength(a);
        if (w == 'b') o.writeByte(n); else o.writeShort(n);
        for (int i = 0; i < n; i++) put(o, Array.get(a, i), layout.substring(1));
    }

    static byte[] bytes(Object a, String layout) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        put(new DataOutputStream(b), a, layout);
        return b.toByteArray();
    }

    /**
     * A scene-indexed section: u8 count, count flag bytes, count int offsets (counted from the end
     * of the offset table), then the entries. A null entry gets flag 0 (the reader returns null).
     */
    static byte[] perScene(Object[] entries, String layout) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[entries.length];
        for (int s = 0; s < entries.length; s++) {
            offsets[s] = data.size();
            if (entries[s] != null) data.write(bytes(entries[s], layout));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(entries.length);
        for (Object e : entries) o.writeByte(e == null ? 0 : 1);
        for (int off : offsets) o.writeInt(off);
        data.writeTo(o);
        return b.toByteArray();
    }

    /** A table file: a header of absolute int offsets, one per slot (0 for an unused slot), then the sections. */
    static void table(String name, byte[][] sections) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        int pos = sections.length * 4;
        for (byte[] s : sections) {
            o.writeInt(s == null ? 0 : pos);
            if (s != null) pos += s.length;
        }
        for (byte[] s : sections) if (s != null) o.write(s);
        write(name, b.toByteArray());
    }

    static int[] fill(int n, int v) {
        int[] r = new int[n];
        for (int i = 0; i < n; i++) r[i] = v;
        return r;
    }

    /** n copies of the same row (shared, written n times). */
    static Object rows(int n, Object row) {
        Object[] r = new Object[n];
        for (int i = 0; i < n; i++) r[i] = row;
        return r;
    }

    // ---------------------------------------------------------------- StringData

    /** Five sections of "short n; n x UTF" at the fixed offsets of ResourceLoader.stringOffsets. */
    static void strings() throws IOException {
        String[][] sections = {
            stringsA(),
            // credit roll: "Staff", "Xinghe Studio", "Thank you for playing"
            {"\u5236\u4f5c\u4eba\u5458", "\u661f\u6cb3\u5de5\u4f5c\u5ba4", "",
             "\u611f\u8c22\u60a8\u7684\u6e38\u73a9"},
            // loading tips: "Defeat enemies to get souls", "Souls upgrade arms and attributes"
            {"\u4e0d\u65ad\u6253\u8d25\u654c\u4eba\u53ef\u4ee5\u83b7\u5f97\u7075\u9b42&",
             "\u7075\u9b42\u53ef\u4ee5\u5347\u7ea7\u6b66\u5668\u548c\u5c5e\u6027&"},
            stringsD(),
            // help, three pages of 8 lines (GameCanvas.itemsPerPage): "4/6 walk", "2 jumps",
            // "5 attacks or talks", "7 energy skill", "5 at the portal opens the map",
            {"4/6\u952e\u79fb\u52a8", "2\u952e\u8df3\u8dc3", "5\u952e\u653b\u51fb\u6216\u5bf9\u8bdd",
             "7\u952e\u65bd\u653e\u6280\u80fd", "\u5728\u4f20\u9001\u70b9\u63095\u6253\u5f00\u5730\u56fe",
             "\u7a7a\u4e2d\u518d\u63092\u952e\u4e8c\u6bb5\u8df3",               // 2 again in the air: a second jump
             "\u8fde\u63095\u952e\u6253\u51fa\u4e09\u8fde\u51fb",               // 5 pressed again: the three-hit combo
             "\u7a7a\u4e2d\u63095\u952e\u8df3\u8dc3\u653b\u51fb",               // 5 in the air: a jump attack
             "\u80fd\u91cf\u6ee1\u65f6\u63097\u952e\u653e\u6280\u80fd",         // 7 with a full energy meter: the skill
             "0\u952e\u9009\u62e9\u5ba0\u7269",                                 // 0 selects the pet
             "\u8f6f\u952e\u6253\u5f00\u6e38\u620f\u83dc\u5355",                // a soft key opens the game menu
             "\u6746\u4e0a\u63092/8\u952e\u6500\u722c",                         // on a pole 2/8 climb
             "\u6746\u4e0a\u63094/6\u952e\u677e\u624b",                         // on a pole 4/6 let go
             "\u6218\u6597\u533a\u57df\u8981\u6d88\u706d\u6240\u6709\u654c\u4eba", // a combat zone: defeat all its enemies
             "\u6253\u5012\u9996\u9886\u53ef\u4ee5\u5f97\u5230\u5ba0\u7269",    // defeating a leader wins a pet
             "\u6309\u4f4f5\u952e\u7ed9\u5ba0\u7269\u5582\u7075\u9b42",         // hold 5 to feed the pet souls
             "\u94c1\u5320\u53ef\u4ee5\u5f3a\u5316\u6b66\u5668",                // the smith upgrades the arms
             "\u5c5e\u6027\u5927\u5e08\u53ef\u4ee5\u63d0\u5347\u5c5e\u6027",    // the status master raises the status
             "\u6709\u5956\u5238\u5c31\u80fd\u73a9\u8001\u864e\u673a",          // with tickets you can play the slot machine
             "\u8001\u864e\u673a\u63095\u952e\u5f00\u59cb\u548c\u505c\u6b62"}}; // slot machine: 5 starts and stops the reels
        int[] offsets = {0, 1043, 1226, 1547, 2137};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (int k = 0; k < sections.length; k++) {
            while (b.size() < offsets[k]) o.writeByte(0);
            o.writeShort(sections[k].length);
            for (String s : sections[k]) o.writeUTF(s);
        }
        write("StringData", b.toByteArray());
    }

    /**
     * [0..16] task names ("Task N"), [17..33] task descriptions ("Complete task N"), [34] the text
     * of a task not received ("Not open yet"); the pieces end with '&'.
     */
    static String[] stringsA() {
        String[] a = new String[35];
        for (int i = 0; i < 17; i++) {
            a[i] = "\u4efb\u52a1" + (i + 1);
            a[17 + i] = "\u5b8c\u6210\u4efb\u52a1" + (i + 1) + "&";
        }
        a[34] = "\u5c1a\u672a\u5f00\u542f&";
        return a;
    }

    /**
     * UI texts; read: [9], [11] world-map soft keys ("OK", "Back"), [17] the sound question
     * ("Turn the music on?"), [18], [19] its soft keys ("Yes", "No"), [25] credits key ("Back"),
     * [30] Continue without a save ("No saved game").
     */
    static String[] stringsD() {
        String[] d = new String[31];
        for (int i = 0; i < d.length; i++) d[i] = "";
        d[9] = "\u786e\u5b9a";
        d[11] = "\u8fd4\u56de";
        d[17] = "\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f";
        d[18] = "\u662f";
        d[19] = "\u5426";
        d[25] = "\u8fd4\u56de";
        d[30] = "\u6ca1\u6709\u5b58\u6863";
        return d;
    }

    // ---------------------------------------------------------------- OtherData (15 slots)

    static void otherData() throws IOException {
        byte[][] t = new byte[15][];
        t[0] = bytes(new int[0][], "bbb");
        // per scene: map atlas id, then the back/ layer ids
        t[1] = bytes(rows(SCENES, new int[] {0, 0, 1, 2, 3, 4, 5, 6}), "bbb");
        t[2] = bytes(trig(), "bb");
        t[3] = bytes(new int[0][], "bbb");
        Object[] rects = new Object[ACTOR_SETS];
        for (int pc = 0; pc < ACTOR_SETS; pc++) rects[pc] = new int[] {0, 0, 16, 32};
        t[4] = bytes(rects, "bss");
        Object[] seqs = (Object[]) rows(ACTOR_SETS, new int[][] {{0}, {0, 0, 0, 0, 0, 0}});
        // set 1 (the foes): sequence 2, the shot, shows frame 12 at its 8th step (Boss fires there)
        seqs[1] = new int[][] {{0}, {0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 12, 0, 0}};
        t[5] = bytes(seqs, "bbbs");
        t[6] = bytes(new int[0][], "bbs");
        t[7] = bytes(new int[0][], "bbs");
        Object[] maps = (Object[]) rows(ANIM_SETS, new int[ANIMS]);
        maps[0] = maps[18] = heroActions();
        t[8] = bytes(maps, "bbb");
        // enemy action maps by type: sequence 0, but type 0's blow (8) and type 9's shot (13)
        Object[] foes = (Object[]) rows(27, new int[ANIMS]);
        foes[0] = new int[ANIMS];
        ((int[]) foes[0])[8] = 1;
        foes[9] = new int[ANIMS];
        ((int[]) foes[9])[13] = 2;
        t[9] = bytes(foes, "bbb");
        t[10] = bytes(sceneTiles(), "bbb");
        t[11] = bytes(new int[0][], "bbs");
        t[12] = bytes(new int[][] {{0, 0, 16, 32}}, "bss");
        t[13] = bytes(new int[0][], "bbs");
        t[14] = bytes(new int[0][], "bbs");
        table("OtherData", t);
    }

    /**
     * Action map of the hero (kinds 0 and 18): the blows (6, 7, 8 combo, 12 jump attack, 13 energy
     * skill), hurt 11 and death 14 play sequence 1 (six frames), every other action sequence 0.
     */
    static int[] heroActions() {
        int[] m = new int[ANIMS];
        for (int a : HERO_LONG) m[a] = 1;
        return m;
    }

    static final int[] HERO_LONG = {6, 7, 8, 11, 12, 13, 14};
    static final int[] HERO_BLOWS = {6, 7, 8, 12, 13};

    /**
     * Per scene: the t<id> images it loads: t0 is the part image of every sprite set, t28 the key
     * hints; the hub also needs t66 (the icon over the hero in the world-map zone).
     */
    static Object[] sceneTiles() {
        Object[] r = (Object[]) rows(SCENES, new int[] {0, 28});
        r[HUB] = new int[] {0, 28, 66};
        return r;
    }

    /** 40 steps of a full turn, sine in 1/64 units; [(a + 10) % 40] is the cosine. */
    static int[] trig() {
        int[] r = new int[40];
        for (int a = 0; a < 40; a++) r[a] = (int) Math.round(64 * Math.sin(2 * Math.PI * a / 40));
        return r;
    }

    // ---------------------------------------------------------------- DrawOtherData (13 slots)

    static void drawOtherData() throws IOException {
        int[][] oneFrame = {{0, 1, 0, 0}};
        Object anims = rows(ANIMS, new int[] {0});
        int[] sizes = new int[ANIMS * 2], offs = new int[ANIMS * 2];
        for (int i = 0; i < ANIMS; i++) { sizes[2 * i] = 16; sizes[2 * i + 1] = 16; }
        int[] boxW = new int[ANIMS * 2], boxX = new int[ANIMS * 2];
        for (int i = 0; i < ANIMS; i++) { boxW[2 * i] = 16; boxW[2 * i + 1] = 32; boxX[2 * i] = -8; }
        // pc 13 anims 0..4 (the wave's appear effects) run 12 frames: Effect2 types 18/19 act at frame 10
        Object[] appear = (Object[]) rows(ANIMS, new int[] {0});
        for (int i = 0; i < 5; i++) appear[i] = new int[12];
        // pc 12 anim 20 (the pet's skill, Effect2 type 37: acts at frames 3 and 14) runs 16 frames,
        // anims 21..25 (the pets' screen attacks, types 32..36: act up to frame 35) 40 frames
        Object[] skills = (Object[]) rows(ANIMS, new int[] {0});
        skills[20] = new int[16];
        for (int i = 21; i <= 25; i++) skills[i] = new int[40];
        Object[] seqs = (Object[]) rows(SPRITE_SETS, anims);
        seqs[12] = skills;
        seqs[13] = appear;
        // animSet 0 (the hero): the blows use box frame 1 (layer 0 on every frame), a box in front
        int[] blows = fill(ANIMS, -1);
        for (int a : HERO_BLOWS) blows[a] = 1;
        Object[] boxFrames = (Object[]) rows(ANIM_SETS, new int[][] {fill(16, -1)});
        boxFrames[0] = new int[][] {fill(16, -1), new int[16]};
        Object[] boxes = (Object[]) rows(ANIM_SETS, new int[][] {{0, -32, 16, 32}});
        boxes[0] = new int[][] {{8, -32, 32, 32}};
        Object[] boxMaps = (Object[]) rows(ANIM_SETS, fill(ANIMS, -1));
        boxMaps[0] = blows;
        // animSet 3 (enemy type 0): its blow (action 8) hits in front, 8..48 px ahead
        boxMaps[3] = fill(ANIMS, -1);
        ((int[]) boxMaps[3])[8] = 1;
        boxFrames[3] = boxFrames[0];
        boxes[3] = new int[][] {{8, -32, 40, 32}};
        byte[][] t = new byte[13][];
        t[0] = bytes(rows(SPRITE_SETS, new int[][] {{0, 0, 16, 16}}), "bsbs");
        // set 11 (the pickups) stands on its point, as Bullet lands it: drawn and hit above posY
        Object[] frameRows = (Object[]) rows(SPRITE_SETS, oneFrame);
        frameRows[11] = new int[][] {{0, 1, 0, -16}};
        Object[] offRows = (Object[]) rows(SPRITE_SETS, offs);
        offRows[11] = new int[ANIMS * 2];
        for (int i = 0; i < ANIMS; i++) ((int[]) offRows[11])[2 * i + 1] = -16;
        t[1] = bytes(frameRows, "bbbs");
        t[2] = bytes(seqs, "bbbs");
        t[3] = bytes(rows(SPRITE_SETS, sizes), "bbs");
        t[4] = bytes(offRows, "bbs");
        t[5] = bytes(rows(ANIM_SETS, boxW), "bbb");
        t[6] = bytes(rows(ANIM_SETS, boxX), "bbb");
        t[7] = bytes(boxFrames, "bbbb");
        t[8] = bytes(boxes, "bbbs");
        t[9] = bytes(boxMaps, "bbb");
        t[10] = bytes(rows(SPRITE_SETS, oneFrame), "bbss");
        t[11] = bytes(rows(SPRITE_SETS, oneFrame), "bbss");
        t[12] = bytes(rows(SPRITE_SETS, oneFrame), "bbss");
        table("DrawOtherData", t);
    }

    // ---------------------------------------------------------------- DrawActorData (8 slots)

    /**
     * Frame tables of the actor sets: one frame of one part, rect 1 of the set, centred on posX with
     * the feet at posY. Image act/1 (foes), act/23 for the people's set 20, act/0 for the pets' set
     * 21 and the hero's set 0.
     */
    static void drawActorData() throws IOException {
        Object[] frames = new Object[ACTOR_SETS];
        for (int pc = 0; pc < ACTOR_SETS; pc++) frames[pc] = new int[][] {{pc == PEOPLE ? 23 : pc == 21 ? 0 : 1, 1, -8, -32}};
        // set 1 has frames 0..12 (the shot's sequence shows frame 12), all alike
        frames[1] = rows(13, ((int[][]) frames[1])[0]);
        byte[][] t = new byte[8][];
        t[0] = bytes(frames, "bbbs");
        t[1] = bytes(frames, "bbbs");
        t[2] = bytes(frames, "bbbs");
        t[3] = bytes(frames, "bbss");
        t[7] = bytes(new int[][][] {{{0, 1, -8, -32}}}, "bbss");
        table("DrawActorData", t);
    }

    // ---------------------------------------------------------------- PersonData (6 slots)

    static void personData() throws IOException {
        int[][] wait = {{100, 30000}};
        byte[][] t = new byte[6][];
        // the hero's scripts by id (Camera.setAction): 11 the hub intro (task 0 not done), 18 the pole
        // and the start of the CG; the other ids have no entries and end at once
        Object[] hero = (Object[]) rows(19, new int[0][]);
        hero[11] = new int[][] {{100, 10}, {-(TEXT_INTRO + 1), 0}, {100, 10}};
        hero[18] = new int[][] {{18}};
        t[0] = bytes(hero, "bbbs");
        // boss scripts by id: 0 stands; 1 (the first CG boss) says text 41 after 20 ticks, then stands
        t[1] = bytes(new int[][][] {wait, {{100, 20}, {-(TEXT_CG + 1), 0}, {100, 30000}}}, "bbbs");
        // scripts 0..6 of the enemies by body box: all wait, but for the fighter's and the
        // shooter's boxes the attack (script 2: the blow 8, the shot 13) and a short stop (script
        // 6, when the hero comes within 10 px after an attack)
        Object[] foes = (Object[]) rows(10, rows(7, wait));
        foes[MELEE_BOX] = rows(7, wait);
        ((Object[]) foes[MELEE_BOX])[2] = new int[][] {{8}};
        ((Object[]) foes[MELEE_BOX])[6] = new int[][] {{100, 20}};
        foes[SHOT_BOX] = rows(7, wait);
        ((Object[]) foes[SHOT_BOX])[2] = new int[][] {{13}};
        ((Object[]) foes[SHOT_BOX])[6] = new int[][] {{100, 20}};
        t[2] = bytes(foes, "bbbbs");
        // stage bosses by task; {0} = none. Tasks 3, 10 and 16 meet boss type 19 at the end of level
        // A: it gives pet 1 and opens doors[2] (task 3), and after the last task leads to the credits.
        Object[] bosses = (Object[]) rows(18, new int[] {0});
        bosses[3] = bosses[10] = bosses[16] = new int[] {900, FLOOR, 40, 0, 19, LEVEL_A, 0, 0};
        t[3] = bytes(bosses, "bbs");
        // the opening CG needs seven bosses (actors 1..7; initCgState hides 4..7); the first one
        // runs script 1, the CG's dialog line (GameCanvas shows it in gameState 19)
        int[][] cg = new int[7][];
        for (int i = 0; i < 7; i++) cg[i] = new int[] {320 + 24 * i, FLOOR, 10, i == 0 ? 1 : 0, 0, CG, 0, i == 0 ? 1 : 0};
        t[4] = bytes(cg, "bbs");
        t[5] = bytes(new int[0][], "bsb");
        table("PersonData", t);
    }

    // ---------------------------------------------------------------- scenes: SpData, trackInfor, maps

    /** SpData header slots that loadObjectData reads (each scene has an entry, possibly of no rows). */
    static final int EXITS = 0, REGIONS = 6, PICKUPS = 7, SCENERY = 9, DOORS = 11, SWITCHES = 13, ZONES = 14,
            AREAS = 15, PLATFORMS = 17, PERSONS = 18;
    static final int[] SP_SLOTS = {EXITS, REGIONS, PICKUPS, SCENERY, DOORS, SWITCHES, ZONES, AREAS, PLATFORMS, PERSONS};

    /** What one scene holds: its map width, SpData rows by slot, spawn points by map id, its trackInfor sections. */
    static class Scene {
        int width = 30;
        int[][][] sp = new int[20][][];
        int[] spawns = fill(4, spawn(64, FLOOR, 1));
        /** Solid blocks above the ground: {first cell, end cell (exclusive), top row}. */
        int[][] blocks = new int[0][];
        /** trackEnemyRows, trackEnemyScripts, waveSets; null gives flag 0, so the reader returns null. */
        Object[] track = new Object[3];

        Scene() {
            for (int slot : SP_SLOTS) sp[slot] = new int[0][];
        }
    }

    static Scene[] scenes;

    static void spData() throws IOException {
        byte[][] t = new byte[20][];
        for (int slot : SP_SLOTS) {
            Object[] e = new Object[SCENES];
            for (int s = 0; s < SCENES; s++) e[s] = scenes[s].sp[slot];
            t[slot] = perScene(e, "bbs");
        }
        Object[] spawn = new Object[SCENES];
        for (int s = 0; s < SCENES; s++) spawn[s] = scenes[s].spawns;
        t[1] = perScene(spawn, "bi");
        table("SpData", t);
    }

    /** spawnPoints entry: x and y (11 bits each) and the facing bit (1 faces right). */
    static int spawn(int x, int y, int facing) {
        return (x << 21) + (y << 10) + facing;
    }

    static void trackInfor() throws IOException {
        String[] layouts = {"bbs", "bbbs", "bbbs"};
        byte[][] t = new byte[3][];
        for (int k = 0; k < 3; k++) {
            Object[] e = new Object[SCENES];
            for (int s = 0; s < SCENES; s++) e[s] = scenes[s].track[k];
            t[k] = perScene(e, layouts[k]);
        }
        table("trackInfor", t);
    }

    /**
     * data/newbig<N>.bin for every scene but 3 (which has no file and keeps the arrays of scene 2,
     * the screen it is entered from, so scene 2 is 200 cells wide): 20 rows, ground in rows 17-19.
     * Cell 1 is def 1 (no tile, attribute 1 = open), cell 2 is def 2 (tile 1, attribute -2 = solid).
     */
    static void maps() throws IOException {
        for (int s = 0; s < SCENES; s++) {
            if (s == FLIGHT) continue;
            int w = scenes[s].width, h = 20;
            byte[] cells = new byte[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) cells[y * w + x] = (byte) (y >= 17 ? 2 : 1);
            for (int[] k : scenes[s].blocks)
                for (int y = k[2]; y < h; y++)
                    for (int x = k[0]; x < k[1]; x++) cells[y * w + x] = 2;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeShort(h);
            o.writeShort(w);
            o.writeInt(cells.length);
            o.write(cells);
            o.writeInt(0);
            o.writeInt(2);
            o.write(new byte[] {0, 1});
            o.writeInt(4);
            o.write(new byte[] {0, 1, 1, -2});
            write("data/newbig" + s + ".bin", b.toByteArray());
        }
    }

    // ---------------------------------------------------------------- CgInfor (1 slot)

    /** Ten colour lists (pairs of source and target rows), one colour each. */
    static void cgInfor() throws IOException {
        table("CgInfor", new byte[][] {bytes(rows(10, new int[] {FOE}), "bbi")});
    }

    // ---------------------------------------------------------------- music, payment texts

    /** A one-track standard MIDI file with a single note. */
    static void music() throws IOException {
        byte[] track = {0, (byte) 0xC0, 0, 0, (byte) 0x90, 60, 64, 96, (byte) 0x80, 60, 64, 0, (byte) 0xFF, 0x2F, 0};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeBytes("MThd");
        o.writeInt(6);
        o.writeShort(0);
        o.writeShort(1);
        o.writeShort(96);
        o.writeBytes("MTrk");
        o.writeInt(track.length);
        o.write(track);
        write("music/music.mid", b.toByteArray());
    }

    /**
     * u.u for SmsPayment.loadSettings(n): one skipped byte, then per purchase kind (1 activation,
     * 2 item, 3 revive) the quota and four texts; loadSettings(n) keeps record n.
     */
    static void payment() throws IOException {
        String[][] kinds = {
            {"2", "\u5f00\u542f\u6b63\u5f0f\u7248\uff0c",
                // the activation text runs past one page (9 lines): the status page scrolls
                "\u5b8c\u6210\u540e\u5373\u53ef\u7ee7\u7eed\u6e38\u620f\u3002" +
                "\u8d44\u8d39\u8bf4\u660e\uff1a\u5f00\u542f\u6b63\u5f0f\u7248\u9700\u53d1\u90012\u6761\u77ed\u4fe1\uff0c\u6bcf\u67612\u5143\uff0c\u51714\u5143\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u7531\u8fd0\u8425\u5546\u4ee3\u6536\u3002" +
                "\u53d1\u9001\u524d\u8bf7\u786e\u8ba4\u624b\u673a\u8bdd\u8d39\u5145\u8db3\uff1b\u4e24\u6761\u90fd\u53d1\u9001\u6210\u529f\u540e\u6b63\u5f0f\u7248\u5373\u5f00\u542f\uff0c\u4ee5\u540e\u8fdb\u5165\u6e38\u620f\u65e0\u9700\u518d\u6b21\u53d1\u9001\u3002" +
                "\u53d1\u9001\u77ed\u4fe1\u65f6\u8bf7\u52ff\u9000\u51fa\u6e38\u620f\u3002\u5982\u957f\u65f6\u95f4\u6ca1\u6709\u53cd\u5e94\uff0c\u53ef\u80fd\u662f\u624b\u673a\u6b20\u8d39\u6216\u4fe1\u53f7\u4e0d\u597d\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\u3002" +
                "\u6b63\u5f0f\u7248\u5f00\u542f\u540e\u53ef\u8fdb\u5165\u5168\u90e8\u5173\u5361\uff0c\u6e38\u620f\u8fdb\u5ea6\u5728\u6bcf\u5173\u5f00\u59cb\u65f6\u81ea\u52a8\u4fdd\u5b58\u3002" +
                "\u6309\u4e0a/\u4e0b\u952e\u7ffb\u770b\u8bf4\u660e\uff0c\u7ffb\u5230\u6700\u540e\u4e00\u9875\u540e\u6309\u5de6\u8f6f\u952e\u53d1\u9001\uff0c\u6309\u53f3\u8f6f\u952e\u9000\u51fa\u3002"},
            {"1", "\u8d2d\u4e70\u9053\u5177\uff0c", "\u5b8c\u6210\u540e\u9053\u5177\u5373\u53ef\u4f7f\u7528\u3002"},
            {"1", "\u539f\u5730\u590d\u6d3b\uff0c", "\u5b8c\u6210\u540e\u5373\u53ef\u590d\u6d3b\u3002"}};
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeByte(kinds.length);
        for (String[] k : kinds) {
            o.writeByte(Integer.parseInt(k[0]));
            o.writeUTF(k[1]);
            o.writeUTF(k[2]);
            o.writeUTF("\u53d1\u9001\u6210\u529f\uff0c\u611f\u8c22\u60a8\u7684\u652f\u6301\uff01");
            o.writeUTF("\u53d1\u9001\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\u3002");
        }
        write("u.u", b.toByteArray());
    }

    // ================================================================ images

    static void images() throws IOException {
        for (int i = 0; i < 4; i++) png("logo/" + i, 240, 320, CLEAR);
        for (int i = 0; i < 8; i++) png("logonew/logo" + i, 240, 320, CLEAR);
        // music/: 0 menu backdrop (left half, mirrored), 1 highlight, 2 loading bar (12 rows frame,
        // 6 rows fill), 4 bar fill, 5 loading title, 6 three frames side by side
        png("music/0", 120, 320, PANEL);
        png("music/1", 87, 20, CLEAR);
        png("music/2", 200, 18, CLEAR);
        png("music/4", 200, 18, BAR);
        png("music/5", 100, 20, CLEAR);
        png("music/6", 48, 16, CLEAR);
        // gm/: 0 half panel (9 px edge strips), 7 eight rows, 8 eleven digit cells
        png("gm/0", 100, 200, PANEL);
        for (int i = 1; i < 7; i++) png("gm/" + i, 16, 16, CLEAR);
        png("gm/7", 48, 128, CLEAR);
        png("gm/8", 88, 12, CLEAR);
        // menu/: 0 arrow (>= 9x13), 3 six entries stacked, 4 cursor, 6 bottom-right icon
        png("menu/0", 9, 13, PROP);
        for (int i = 1; i < 8; i++) png("menu/" + i, 64, i == 3 ? 96 : 16, CLEAR);
        for (int i = 0; i < 3; i++) png("tip/" + i, 16, 16, CLEAR);
        png("dialog0", 240, 60, PANEL);
        png("dialog1", 200, 40, PANEL);
        png("win", 240, 320, CLEAR);
        png("project/0", 160, 120, PANEL);
        png("project/1", 16, 16, PROP);
        // smallgame/: 0 six 28x32 reel symbols, 2 five frames, 3 six frames
        png("smallgame/0", 168, 32, PROP);
        png("smallgame/1", 100, 150, CLEAR);
        png("smallgame/2", 80, 16, CLEAR);
        png("smallgame/3", 96, 16, CLEAR);
        for (int i = 4; i < 8; i++) png("smallgame/" + i, 16, 16, CLEAR);
        // worldmap/: 0 full screen, 2 >= 120x36, 6 four frames, 12 ten rows (one per node)
        png("worldmap/0", 240, 320, PANEL);
        for (int i = 1; i < 12; i++) png("worldmap/" + i, i == 2 ? 120 : i == 6 ? 64 : 16, i == 2 ? 36 : 16, i == 6 || i == 7 ? PROP : CLEAR);
        png("worldmap/12", 80, 160, CLEAR);
        for (int i = 0; i < 10; i++) png("worldmap/w" + i, 98, 48, CLEAR);
        for (int i : new int[] {0, 4, 5, 6, 8, 9, 10, 11, 12, 14}) png("armLevel/" + i, i == 8 ? 80 : 32, 16, CLEAR);
        // pet/: 1 five cells, 2 >= 112x21, 9 two halves
        for (int i = 0; i < 14; i++) png("pet/" + i, i == 1 ? 80 : i == 2 ? 112 : i == 9 ? 32 : 16, i == 2 ? 21 : 16, CLEAR);
        // statusBar/: digit strips 2, 8, 9, 13; 3 icons 16x16 in a row; 7 bar (two 76 px frames);
        // 12 boss bar >= 192x26; 14 six cells; 19 digits 33x42; 21 digits 18x25; 16 bottom panel
        for (int i = 0; i < 22; i++) {
            if (i == 1) continue;
            int w = 16, h = 16;
            if (i == 2 || i == 8 || i == 9 || i == 13) { w = 80; h = 12; }
            if (i == 3) w = 128;
            if (i == 7) { w = 152; h = 6; }
            if (i == 12) { w = 192; h = 26; }
            if (i == 14) w = 96;
            if (i == 19) { w = 330; h = 42; }
            if (i == 21) { w = 180; h = 25; }
            png("statusBar/" + i, w, h, i == 7 ? BAR : CLEAR);
        }
        for (int i : new int[] {0, 1, 2, 3, 4, 23, 25, 26, 27, 29, 32}) png("act/" + i, 16, 32, i == 0 ? HERO : i == 23 ? FOLK : FOE);
        for (int i = 0; i < 12; i++) if (i != 8 && i != 9) png("head/" + i, 40, 60, CLEAR);
        for (int i = 0; i < 5; i++) { png("air/" + i, 16, 16, CLEAR); png("air/c" + i, 16, 16, CLEAR); }
        for (int i = 0; i < 3; i++) png("magicBack/" + i, 240, 320, CLEAR);
        png("back/0", 240, 320, SKY);
        for (int i = 1; i < 7; i++) png("back/" + i, 176, 304, CLEAR);
        png("back/water", 240, 24, WATER);
        png("0", 32, 16, GROUND);
        png("t0", 64, 64, PROP);
        png("t28", 200, 40, CLEAR);
        png("t35", 64, 64, CLEAR);
        png("t66", 290, 29, CLEAR);
        png("t75", 70, 90, CLEAR);
        for (int i : new int[] {82, 83, 84, 111, 112, 113, 114, 115, 116, 118, 119, 120, 121}) png("t" + i, 16, 16, CLEAR);
    }

    /**
     * An 8-bit indexed PNG, every pixel palette entry 0 (colour 0 means fully transparent), in the
     * stored form: int L (PNG length), then the PNG without its 8-byte signature, where the four
     * bytes at PNG offset L >> 2 are XOR-ed with L (big-endian).
     */
    static void png(String name, int w, int h, int rgb) throws IOException {
        byte[] p = pngBytes(w, h, rgb);
        int len = p.length;
        for (int i = 0; i < 4; i++) p[(len >> 2) + i] ^= (byte) (len >>> (24 - 8 * i));
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        new DataOutputStream(f).writeInt(len);
        f.write(p, 8, len - 8);
        write(name + ".png", f.toByteArray());
    }

    static byte[] pngBytes(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[] {8, 3, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "PLTE", new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
        if (rgb == CLEAR) chunk(o, "tRNS", new byte[] {0});
        chunk(o, "IDAT", zeroZlib(h * (w + 1)));
        chunk(o, "IEND", new byte[0]);
        return b.toByteArray();
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /**
     * zlib stream of n zero bytes in one fixed-Huffman block: a literal 0, then copies at distance
     * 1 of length 258, then of length 3, then up to two more literals.
     */
    static byte[] zeroZlib(int n) {
        Bits bits = new Bits();
        bits.add(1, 1);
        bits.add(1, 2);
        bits.code(0x30, 8);
        int left = n - 1;
        for (; left >= 258; left -= 258) { bits.code(0xC5, 8); bits.code(0, 5); }
        for (; left >= 3; left -= 3) { bits.code(0x01, 7); bits.code(0, 5); }
        for (; left > 0; left--) bits.code(0x30, 8);
        bits.code(0, 7);
        Adler32 adler = new Adler32();
        adler.update(new byte[n]);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0x78);
        b.write(0x01);
        byte[] body = bits.toBytes();
        b.write(body, 0, body.length);
        long a = adler.getValue();
        for (int i = 3; i >= 0; i--) b.write((int) (a >> (8 * i)));
        return b.toByteArray();
    }

    /** Deflate bit order: plain values least significant bit first, Huffman codes most significant first. */
    static class Bits {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int cur, count;

        void add(int value, int n) {
            for (int i = 0; i < n; i++) bit((value >> i) & 1);
        }

        void code(int value, int n) {
            for (int i = n - 1; i >= 0; i--) bit((value >> i) & 1);
        }

        void bit(int v) {
            cur |= v << count;
            if (++count == 8) { out.write(cur); cur = 0; count = 0; }
        }

        byte[] toBytes() {
            if (count > 0) { out.write(cur); cur = 0; count = 0; }
            return out.toByteArray();
        }
    }

    static void write(String name, byte[] data) throws IOException {
        File f = new File(RES + name);
        f.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }
}
