/*
 * Runs an in-game purchase that is paid by sending a text message. It draws the offer, fee and
 * status screens, sends the message on a worker thread, counts successful sends per game mode, and
 * saves the counts and purchase flags in record stores. The static state picks which screen draw()
 * paints and which handler dispatchInput() runs. A confirm key starts a thread whose run() reaches
 * sendText, which leaves a result code in sendResult for drawSendResult and inputResult to read.
 * The message text, port and payload suffix come from /res/w.w in the constructor, and the screen
 * texts and quota come from /res/u.u through loadSettings.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayment implements Runnable {
    /**
     * Screen selector shared by draw() and dispatchInput(): 0 buy menu, 1 fee confirmation, 4 send
     * result, 5 fee text with no input, 6 status page. Any other value, such as the initial -1,
     * draws nothing and ignores keys.
     */
    public static int state = -1;
    public static int prevStatus;

    /**
     * Default message body, kept only when /res/w.w is absent or fails before its UTF field is
     * read.
     */
    private static String commandText = "X47";

    private static long smsPort = 10667766L;

    /**
     * Set by readConfig to the decimal form of the first int in /res/w.w, or to "NOFILE" by
     * loadConfig; only the value "0" sends the body without the suffix.
     */
    public String modeFlag = null;

    /**
     * Text appended to the message body: the config string from readConfig, or "NOFILE" when that
     * is null.
     */
    private String suffix = null;

    public static int sentCount = 0;

    /**
     * Successful sends counted per canvas.battleMode 1, 2 and 3; only the first two are written to
     * the "payRecode" store, so sentType3 starts at zero on each run.
     */
    public static int sentType1 = 0;
    public static int sentType2 = 0;
    public static int sentType3 = 0;
    /**
     * Number of sends a mode needs before its purchase counts as done; a send is only offered
     * while that mode's counter is below this value.
     */
    public static int quota = 1;
    /**
     * Filled by loadSettings from /res/u.u; the title parts frame the status message, and helpText
     * and retryText are split for the success and fast-failure result screens.
     */
    public static String titlePrefix = null;
    public static String titleSuffix = null;
    public static String helpText = null;
    public static String retryText = null;
    /**
     * Three fee lines drawn centred by drawFeeScreen at y 80, 105 and 130.
     */
    public static String[] feeLines = {
            "需支付信息费4元，",
            "需发送2条短信，",
            "2元/条（不含通信费）。"
    };
    public static GameCanvas canvas;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public ResourceLoader sound = ResourceLoader.instance;
    /**
     * Result of the last send, written by the worker thread: 0 sent, 1 SecurityException, 3
     * IOException, -1 any other exception, 2 failure within 200 ms. It is reset to 3 before a send
     * starts, so the result screen shows the "sending" page until the thread finishes.
     */
    public byte sendResult = 3;
    /**
     * Records whether music was on when a send began, so that inputResult can restart it on
     * leaving the result screen.
     */
    public boolean playing = false;
    /**
     * Set once a mode-3 send brings sentType3 to the quota; it switches the status soft keys and
     * the back-key action for that mode.
     */
    public static boolean mode3Done = false;
    /**
     * Lines last produced by wrapText or splitLines; drawStatus writes it each frame and
     * inputMainMenu uses its length to limit scrolling.
     */
    private String[] lines;
    /**
     * Line count of the most recent wrapText or splitLines call, used by the draw loops to skip
     * empty rows.
     */
    private int lineCount;
    /**
     * Number of text rows shown at once on the status and result pages.
     */
    private byte pageSize = 9;
    /**
     * Index of the first visible line; inputMainMenu keeps scrollOffset + pageSize within
     * lines.length once there are more than pageSize lines, so lines[i + scrollOffset] stays in
     * range.
     */
    public byte scrollOffset = 0;
    /**
     * Indexed by canvas.optionIndex; entries 1 to 4 match the options that inputBuy accepts, and
     * each hints row from 1 to 4 holds the two lines drawBuyMenu draws.
     */
    public static String[] titles = {"", "开启金星守护者", "开启木星守护者", "开启火星守护者", "开启土星守护者"};
    public static String[][] hints = {
            {""}, {"还可点亮“极光护体", "勋章”图标哟!"},
            {"还可点亮“星系之光", "勋章”图标哟!"},
            {"还可点亮“星使光环", "勋章”图标哟!"},
            {"还可点亮“动能机变", "勋章”图标哟!"}
    };
    public static String[] hintSend = {" 需发送1条信息,"};
    public static String[] hintPrice = {" 2元每条（不含通信费）."};
    public String confirmPrompt = "是否开启?";
    public String[] tipLines = {
            "(友情提示:如果长时间没有反应",
            "可能是您的手机没钱,欠费等原",
            "因引起的!)"
    };

    /**
     * canvas is assigned before loadBuyState, which writes canvas.exitFlag.
     */
    public SmsPayment(GameCanvas gameCanvas) {
        new Draw();
        canvas = gameCanvas;
        // Must run before any send, because sendText reads modeFlag and suffix.
        loadConfig();
        loadCounts();
        // Counts read back from the store are clamped to zero, so a negative stored value cannot
        // make the quota check pass early.
        if (sentType1 < 0) {
            sentType1 = 0;
        }
        if (sentType2 < 0) {
            sentType2 = 0;
        }
        loadBuyState();
    }

    private void loadConfig() {
        String config = readConfig();
        if (config != null) {
            suffix = config;
        } else {
            modeFlag = "NOFILE";
            suffix = "NOFILE";
        }
    }

    /**
     * Restores sentType1 and sentType2 from record 1 of "payRecode", which holds two ints in that
     * order; an empty store leaves both as they are. Store and I/O exceptions are printed and
     * ignored, and the method returns -1 in every case.
     */
    public final int loadCounts() {
        try {
            RecordStore rs = RecordStore.openRecordStore("payRecode", true);
            if (rs.getNumRecords() > 0) {
                byte[] buf = rs.getRecord(1);
                ByteArrayInputStream bais = new ByteArrayInputStream(buf);
                DataInputStream dis = new DataInputStream(bais);
                sentType1 = dis.readInt();
                sentType2 = dis.readInt();
                dis.close();
                bais.close();
            }
            if (rs != null) {
                rs.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Sends commandText to smsPort with the current configuration and returns the result code that
     * sendResult also receives.
     */
    public final byte send() {
        return sendText(smsPort, commandText);
    }

    /**
     * Resets scrolling so the result page starts at its first line, then sends; this is the body
     * of the worker thread.
     */
    private void restartSend() {
        scrollOffset = 0;
        send();
    }

    // A result set in under 200 ms counts as a failed delivery.
    private byte sendText(long port, String text) {
        byte result = 0;
        long startTime = 0L;
        MessageConnection conn = null;
        TextMessage msg = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("sms://").append(port);
            String addr = sb.toString();
            conn = (MessageConnection) Connector.open(addr);
            msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
            msg.setAddress(addr);
            // With modeFlag "0" the body is commandText alone; otherwise the suffix follows it,
            // for example "X47" plus "NOFILE" when no config file was found.
            if (modeFlag.equals("0")) {
                msg.setPayloadText(text);
            } else {
                msg.setPayloadText(text + suffix);
            }
            // The clock starts just before send. An exception thrown earlier leaves startTime at
            // 0, so the elapsed time is large and the exception's result code stands. The 500 ms
            // sleep after a successful send keeps the elapsed time above 200, so code 2 only
            // appears when send itself fails within 200 ms.
            startTime = System.currentTimeMillis();
            conn.send(msg);
            Thread.sleep(500L);
            conn.close();
            conn = null;
            // The counter chosen follows canvas.battleMode at the moment the send completes, and
            // each increment is saved at once.
            if (canvas.battleMode == 1) {
                sentType1++;
                saveCounts();
            }
            if (canvas.battleMode == 2) {
                sentType2++;
                saveCounts();
            }
            if (canvas.battleMode == 3) {
                sentType3++;
                saveCounts();
            }
        } catch (SecurityException ex) {
            System.out.println("SecurityException ex1----------------" + ex);
            result = 1;
        } catch (IOException ex) {
            System.out.println("IOException ex------------------------" + ex);
            result = 3;
        } catch (Exception ex) {
            System.out.println("Exception ex-----------------------" + ex);
            result = -1;
        } finally {
            try {
                if (conn != null) {
                    conn.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        long elapsed = System.currentTimeMillis() - startTime;
        if (elapsed < 200L) {
            result = 2;
        }
        sendResult = result;
        return result;
    }

    /**
     * Writes sentType1 then sentType2 as two ints into record 1 of "payRecode", updating the
     * record if the store already has one and adding it otherwise, so loadCounts reads them back
     * in the same order.
     */
    public final void saveCounts() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(sentType1);
            dos.writeInt(sentType2);
            dos.flush();
            byte[] buf = baos.toByteArray();
            RecordStore rs = RecordStore.openRecordStore("payRecode", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, buf, 0, buf.length);
            } else {
                rs.addRecord(buf, 0, buf.length);
            }
            baos.close();
            dos.close();
            rs.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static final void setState(int sa) {
        state = sa;
    }

    /**
     * Skips the first byte of /res/u.u and then reads count entries, each a quota byte and four
     * UTF strings. Every entry overwrites the previous one, so only the count-th entry remains; a
     * count of 0 leaves all fields unchanged. Read errors stop the loop with whatever was read so
     * far.
     */
    public final void loadSettings(int count) {
        InputStream is = getClass().getResourceAsStream("/res/u.u");
        DataInputStream dis = new DataInputStream(is);
        if (is != null) {
            try {
                dis.skipBytes(1);
                for (int i = 0; i < count; i++) {
                    quota = dis.readByte();
                    titlePrefix = dis.readUTF();
                    titleSuffix = dis.readUTF();
                    helpText = dis.readUTF();
                    retryText = dis.readUTF();
                }
            } catch (IOException e) {
                e.printStackTrace();
                System.out.println("读取u.u出问题.....................");
            } finally {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The type argument is ignored; every call starts a new thread running run().
     */
    public final void startThread(int type) {
        new Thread(this).start();
    }

    /**
     * Draws the offer for canvas.optionIndex: a title, two hint lines at y 140 and 165, and the
     * send and price notes, the prompt and both soft-key labels, using MIDP anchors 17 (top,
     * centred) and 20 (top, left).
     */
    public final void drawBuyMenu(Graphics g) {
        int yPos = 0;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(16119537);
        g.drawString(titles[canvas.optionIndex], screenWidth >> 1, 50, 17);
        g.setColor(14938131);
        for (int i = 0; i < 2; i++) {
            g.drawString(hints[canvas.optionIndex][i], screenWidth >> 1, 20 + 120 + yPos, 17);
            yPos += 25;
        }
        g.setColor(15012559);
        g.drawString(hintSend[0], screenWidth >> 1, 15 + 70, 17);
        g.drawString(hintPrice[0], screenWidth >> 1, 110, 17);
        g.setColor(16119537);
        g.drawString(confirmPrompt, screenWidth >> 1, 185, 17);
        g.drawString("确定", 10, screenHeight - 40, 20);
        g.drawString("返回", screenWidth - 40, screenHeight - 40, 20);
    }

    /**
     * Handles keys for states 0, 1, 4 and 6; state 5 and any other value take no input.
     */
    public final void dispatchInput() {
        switch (state) {
            case 0:
                inputBuy();
                break;
            case 1:
                inputConfirm();
                break;
            case 4:
                inputResult();
                break;
            case 6:
                inputMainMenu();
                break;
            default:
                break;
        }
    }

    /**
     * Handles the status page. Up and down keys scroll one line within bounds. The confirm key
     * sends only while the current mode is below the quota and the page is scrolled to its end:
     * with 12 lines and pageSize 9 that needs scrollOffset of at least 3. The back key's effect
     * depends on the mode and its flags. Any exception, such as lines not yet set, is printed, and
     * canvas.keyReleased(0) still runs.
     */
    public final void inputMainMenu() {
        try {
            if (GameCanvas.pressedKey == 1 && scrollOffset > 0) {
                scrollOffset--;
            }
            if (GameCanvas.pressedKey == 2 && scrollOffset + pageSize < lines.length) {
                scrollOffset++;
            }
            if (canvas.battleMode == 1) {
                // Before a send, the music state is saved and the music stopped, sendResult is set
                // to 3 so the result screen shows progress, and the state moves to 4 while the
                // worker thread sends.
                if (GameCanvas.pressedKey == 4096 && sentType1 < quota && scrollOffset + pageSize >= lines.length) {
                    playing = canvas.musicOn;
                    if (canvas.musicOn) {
                        sound.stopMusic(true);
                    }
                    sendResult = 3;
                    scrollOffset = 0;
                    startThread(1);
                    state = 4;
                }
                // Back from mode 1 goes to one of two canvas states, depending on whether the
                // mode-1 quota was met, which inputResult records as exitFlag.
                if (GameCanvas.pressedKey == 8192) {
                    if (!canvas.exitFlag) {
                        sound.loadStageImages(3, true);
                        canvas.setState((byte) 3, (byte) 3);
                        canvas.setState((byte) 0);
                    } else {
                        canvas.keyHintStep = 0;
                        canvas.blinkIndex = 0;
                        canvas.continueGame = false;
                        canvas.loadGameData();
                        canvas.reset();
                        canvas.setState((byte) 18, (byte) 16);
                    }
                }
            }
            if (canvas.battleMode == 2) {
                if (GameCanvas.pressedKey == 4096 && sentType2 < quota && scrollOffset + pageSize >= lines.length) {
                    playing = canvas.musicOn;
                    if (canvas.musicOn) {
                        sound.stopMusic(true);
                    }
                    sendResult = 3;
                    scrollOffset = 0;
                    startThread(1);
                    state = 4;
                }
                if (GameCanvas.pressedKey == 8192) {
                    canvas.setState((byte) 18, (byte) 9);
                    canvas.setState((byte) 0);
                }
            }
            if (canvas.battleMode == 3) {
                if (GameCanvas.pressedKey == 4096 && sentType3 < quota && scrollOffset + pageSize >= lines.length) {
                    playing = canvas.musicOn;
                    if (canvas.musicOn) {
                        sound.stopMusic(true);
                    }
                    sendResult = 3;
                    scrollOffset = 0;
                    startThread(1);
                    state = 4;
                }
                if (GameCanvas.pressedKey == 8192) {
                    // Back from mode 3 before it is done leaves through canvas state 2. Once done,
                    // it clears the mode, its counter and flag so a later mode-3 purchase starts
                    // afresh, and revives the player at the stored position.
                    if (!mode3Done) {
                        canvas.scrollOffset = 0;
                        canvas.setState((byte) 2);
                    } else {
                        canvas.battleMode = 0;
                        sentType3 = 0;
                        mode3Done = false;
                        canvas.revivePlayer(canvas.reviveX, canvas.reviveY);
                        canvas.scrollOffset = 0;
                    }
                }
            }
        } catch (Exception ex) {
            System.out.println("inputmainmenu-------------ex=====" + ex);
        }
        canvas.keyReleased(0);
    }

    /**
     * A confirm key starts a send and shows the result screen; a back key returns through canvas
     * states 18/9 and 2.
     */
    public final void inputConfirm() {
        if (GameCanvas.pressedKey == 4096) {
            startThread(2);
            setState(4);
            canvas.setState((byte) 101);
        }
        if (GameCanvas.pressedKey == 8192) {
            canvas.setState((byte) 18, (byte) 9);
            canvas.setState((byte) 2);
        }
        canvas.keyReleased(0);
    }

    // Splits text into chunks of 9 characters.
    private String[] splitLines(String text) {
        Vector vector = new Vector();
        int textLen = text.length();
        // Chunks are taken by character count, not pixel width, so a 20-character text gives
        // chunks 0-9, 9-18 and 18-20.
        for (int i = 0; i < textLen; i += 9) {
            int end = i + 9;
            if (end > textLen) {
                end = textLen;
            }
            vector.addElement(text.substring(i, end));
        }
        String[] result = new String[vector.size()];
        // lineCount is updated as a side effect, and the draw loops in drawSendResult rely on it.
        lineCount = vector.size();
        for (int i = 0; i < lineCount; i++) {
            result[i] = (String) vector.elementAt(i);
        }
        return result;
    }

    /**
     * Reads /res/w.w as an int, an int, a long, a UTF string and a long. It returns null when the
     * resource is missing or an error occurs before the config string is built; commandText and
     * smsPort are then left as they were, or as far as reading got.
     */
    private String readConfig() {
        String config = null;
        InputStream is = getClass().getResourceAsStream("/res/w.w");
        DataInputStream dis = new DataInputStream(is);
        if (is != null) {
            try {
                // modeFlag is set before the rest is read, so a later failure still leaves it
                // changed until loadConfig overwrites it with "NOFILE".
                modeFlag = String.valueOf(dis.readInt());
                // The config is the decimal forms of the first three values run together; for
                // example 1, 23 and 456 give "123456".
                config = new StringBuffer().append(modeFlag)
                        .append(dis.readInt()).append(dis.readLong()).toString();
                commandText = dis.readUTF();
                smsPort = dis.readLong();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    private void drawStatus(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(16777215);
        // The message is rebuilt and rewrapped on every frame from titlePrefix, sentCount, the
        // remaining count quota - sentCount and titleSuffix; with quota 1 and sentCount 0 it
        // reports one message still to send.
        lines = wrapText(new StringBuffer().append(titlePrefix).append("您已发送")
                .append(sentCount).append("条，还需发送").append(quota - sentCount)
                .append("条。").append(titleSuffix).toString());
        // At most pageSize rows are drawn, 26 pixels apart from y 20, and rows past lineCount are
        // skipped.
        for (int i = 0; i < pageSize; i++) {
            if (i < lineCount) {
                g.drawString(lines[i + scrollOffset], 12, 20 + i * 26, 20);
            }
        }
        // When a mode's purchase is complete (exitFlag for mode 1, one or more sends for mode 2,
        // mode3Done for mode 3), the send label is replaced by a continue label; other modes
        // always show send and exit.
        switch (canvas.battleMode) {
            case 1:
                if (canvas.exitFlag) {
                    g.drawString("上/下", 120, 296, 17);
                    g.drawString("继续游戏", 238, 318, 40);
                    return;
                }
                g.drawString("发送", 2, 318, 36);
                g.drawString("退出", 238, 318, 40);
                g.drawString("上/下", 120, 296, 17);
                return;
            case 2:
                if (sentType2 >= 1) {
                    g.drawString("上/下", 120, 296, 17);
                    g.drawString("继续游戏", 238, 318, 40);
                    return;
                }
                g.drawString("发送", 2, 318, 36);
                g.drawString("退出", 238, 318, 40);
                g.drawString("上/下", 120, 296, 17);
                return;
            case 3:
                if (mode3Done) {
                    g.drawString("上/下", 120, 296, 17);
                    g.drawString("继续游戏", 238, 318, 40);
                    return;
                }
                g.drawString("发送", 2, 318, 36);
                g.drawString("退出", 238, 318, 40);
                g.drawString("上/下", 120, 296, 17);
                return;
            default:
                g.drawString("发送", 2, 318, 36);
                g.drawString("退出", 238, 318, 40);
                g.drawString("上/下", 120, 296, 17);
                return;
        }
    }

    // Wraps text into lines about 200 pixels wide in the small font.
    public final String[] wrapText(String text) {
        try {
            Vector vector = new Vector();
            int lineWidth = 0;
            int charPos = 0;
            String line = "";
            while (charPos <= text.length() - 1) {
                // Characters are added one at a time until the summed width reaches 200, so a line
                // can end slightly past 200 pixels because the last character is added before the
                // check. The outer loop then starts a new line until the text is used up.
                for (; lineWidth < 200 && charPos <= text.length() - 1; charPos++) {
                    lineWidth += GameCanvas.smallFont.stringWidth(text.substring(charPos, charPos + 1));
                    line = new StringBuffer().append(line)
                            .append(text.substring(charPos, charPos + 1)).toString();
                }
                vector.addElement(line);
                lineWidth = 0;
                line = "";
            }
            String[] result = new String[vector.size()];
            // lineCount is updated here too, which drawStatus uses to limit its rows.
            lineCount = vector.size();
            for (int i = 0; i < result.length; i++) {
                result[i] = (String) vector.elementAt(i);
            }
            return result;
        } catch (Exception ex) {
            System.out.println("    getDialogSubsection er = " + ex);
            return null;
        }
    }

    /**
     * Sets the small font for every screen, then paints the one that state selects; states 1 and 5
     * share the fee screen.
     */
    public final void draw(Graphics g) {
        g.setFont(GameCanvas.smallFont);
        switch (state) {
            case 0:
                drawBuyMenu(g);
                break;
            case 1:
                drawFeeScreen(g);
                break;
            case 4:
                drawSendResult(g);
                break;
            case 5:
                drawFeeScreen(g);
                break;
            case 6:
                drawStatus(g);
                break;
            default:
                break;
        }
    }

    /**
     * The confirm key starts a send only for options 1 to 4 and moves to the result screen; the
     * back key leaves through canvas states 3/3 and 0.
     */
    public final void inputBuy() {
        if (GameCanvas.pressedKey == 4096) {
            try {
                if (canvas.optionIndex == 1 || canvas.optionIndex == 2
                        || canvas.optionIndex == 3 || canvas.optionIndex == 4) {
                    startThread(1);
                    setState(4);
                    canvas.setState((byte) 101);
                }
            } catch (Exception ex) {
                System.out.println("inputBuy error   " + ex);
            }
        }
        if (GameCanvas.pressedKey == 8192) {
            sound.loadStageImages(3, true);
            canvas.setState((byte) 3, (byte) 3);
            canvas.setState((byte) 0);
        }
        canvas.keyReleased(0);
    }

    /**
     * Draws feeLines centred 25 pixels apart with both soft-key labels, using anchors 36 (bottom,
     * left) and 40 (bottom, right).
     */
    public final void drawFeeScreen(Graphics g) {
        int yOffset = 0;
        g.setClip(0, 0, 240, 320);
        g.setColor(16711935);
        for (int i = 0; i < feeLines.length; i++) {
            g.drawString(feeLines[i], 120, 80 + yOffset, 17);
            yOffset += 25;
        }
        g.drawString("确定", 10, 311, 36);
        g.drawString("返回", 230, 311, 40);
    }

    /**
     * Each result returns to the status page (state 6) on the back key, and restarts the music if
     * it was on when the send began; result 2 also accepts the confirm key. Only result 0 updates
     * flags and sentCount first.
     */
    public final void inputResult() {
        switch (sendResult) {
            case -1:
                if (GameCanvas.pressedKey == 8192) {
                    if (playing) {
                        sound.playMusic();
                    }
                    state = 6;
                }
                break;
            // On success the current mode's counter is copied into sentCount for the status text.
            // Reaching the quota sets exitFlag in mode 1, buyDone in mode 2 and mode3Done in mode
            // 3. Modes 1 and 2 then save the player and the buy state; mode 3 saves the buy state
            // on every success.
            case 0:
                if (GameCanvas.pressedKey == 8192) {
                    if (canvas.battleMode == 1) {
                        if (sentType1 >= quota) {
                            canvas.exitFlag = true;
                            sound.savePersonInfo(canvas.player);
                            saveBuyState();
                        }
                        sentCount = sentType1;
                    }
                    if (canvas.battleMode == 2) {
                        if (sentType2 >= quota) {
                            GameCanvas.buyDone = true;
                            saveBuyState();
                            sound.savePersonInfo(canvas.player);
                        }
                        sentCount = sentType2;
                    }
                    if (canvas.battleMode == 3) {
                        if (sentType3 >= quota) {
                            mode3Done = true;
                        }
                        saveBuyState();
                        sentCount = sentType3;
                    }
                    if (playing) {
                        sound.playMusic();
                    }
                    state = 6;
                }
                break;
            case 1:
                if (GameCanvas.pressedKey == 8192) {
                    if (playing) {
                        sound.playMusic();
                    }
                    state = 6;
                }
                break;
            case 2:
                if (GameCanvas.pressedKey == 4096) {
                    if (playing) {
                        sound.playMusic();
                    }
                    state = 6;
                }
                if (GameCanvas.pressedKey == 8192) {
                    if (playing) {
                        sound.playMusic();
                    }
                    state = 6;
                }
                break;
            // While the worker thread is still sending, the back key leaves the result screen;
            // sendResult may still change afterwards.
            case 3:
                if (GameCanvas.pressedKey == 8192) {
                    if (playing) {
                        sound.playMusic();
                    }
                    state = 6;
                }
                break;
            default:
                break;
        }
        canvas.keyReleased(0);
    }

    /**
     * Writes canvas.exitFlag then GameCanvas.buyDone as two booleans into record 1 of "3win",
     * adding the record if the store is empty. The stream is closed before the store is opened,
     * and any exception is printed and ignored.
     */
    public static final void saveBuyState() {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeBoolean(canvas.exitFlag);
            dos.writeBoolean(GameCanvas.buyDone);
            byte[] buffer = baos.toByteArray();
            baos.close();
            dos.close();
            RecordStore rs = RecordStore.openRecordStore("3win", true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buffer, 0, buffer.length);
            } else {
                rs.setRecord(1, buffer, 0, buffer.length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("save err----" + ex);
        }
    }

    /**
     * Restores the two flags in the order saveBuyState wrote them; returns true if both were read.
     */
    public static final boolean loadBuyState() {
        DataInputStream dis = null;
        ByteArrayInputStream bais = null;
        try {
            // The store is opened without creating it, so on a first run opening throws, the catch
            // returns false, and both flags keep their defaults.
            RecordStore rs = RecordStore.openRecordStore("3win", false);
            if (rs == null) {
                return false;
            }
            byte[] buf = rs.getRecord(1);
            bais = new ByteArrayInputStream(buf);
            dis = new DataInputStream(bais);
            canvas.exitFlag = dis.readBoolean();
            GameCanvas.buyDone = dis.readBoolean();
            bais.close();
            dis.close();
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
            System.err.println("buy load ============== " + ex + "  " + 0);
            return false;
        }
    }

    /**
     * Draws the page for sendResult: -1 a no-record notice, 0 helpText, 1 a cancellation notice, 2
     * retryText with retry and back labels, 3 a sending notice with tipLines. Drawing errors are
     * printed rather than thrown.
     */
    public final void drawSendResult(Graphics g) {
        int yPos = 0;
        try {
            switch (sendResult) {
                case -1:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString("没有记录", 120, 152, 17);
                    g.drawString("返回", 238, 318, 40);
                    return;
                case 0:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    // helpText is split into 9-character lines and centred from y 40, 26 pixels
                    // apart, starting at scrollOffset.
                    lines = splitLines(helpText);
                    for (int i = 0; i < pageSize; i++) {
                        if (i < lineCount) {
                            g.drawString(lines[i + scrollOffset], 120, 40 + i * 26, 17);
                        }
                    }
                    g.drawString("返回", 238, 318, 40);
                    return;
                case 1:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString("已取消发送短信", 120, 160, 17);
                    g.drawString("返回", 238, 318, 40);
                    return;
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    // retryText lines are drawn from y 0 with anchor 0, which MIDP treats as
                    // top-left, and yPos advances only for rows that are drawn.
                    lines = splitLines(retryText);
                    for (int i = 0; i < pageSize; i++) {
                        if (i < lineCount) {
                            g.drawString(lines[i + scrollOffset], 10, yPos, 0);
                            yPos += 26;
                        }
                    }
                    g.drawString("重试", 2, 318, 36);
                    g.drawString("返回", 238, 318, 40);
                    return;
                case 3:
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString("发送中,请稍后...", 120, 100, 17);
                    for (int i = 0; i < tipLines.length; i++) {
                        g.drawString(tipLines[i], 120, 150 + yPos, 17);
                        yPos += 20;
                    }
                    g.drawString("返回", 238, 318, 40);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
            System.out.println("drawSendAction-----------------------ex==========" + ex
                    + "    " + "debug========" + 0);
        }
    }

    /**
     * Runs on the thread started by startThread, so the blocking send and its 500 ms sleep happen
     * off the thread that paints and handles keys.
     */
    public final void run() {
        restartSend();
    }
}
