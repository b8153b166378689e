package fi.dallatra.ape.comm;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * One TMCP frame: the command, each parameter on its own line, and the "<EOF>" terminator, for
 * example "QUIT\n12<EOF>". The constructor also takes a whole frame body without "<EOF>", as read
 * back from a queue file.
 */
public class ApeCommMsg {
    private final StringBuilder msg;

    public ApeCommMsg(String cmd) {
        msg = new StringBuilder(cmd);
    }

    public static ApeCommMsg createAUTH(String userId, String carRegNumber, String CPIN, int kilometers, int apeVersion, String userPIN) {
        return new ApeCommMsg("AUTH").addParam(userId).addParam(carRegNumber).addParam(CPIN)
                .addParam(String.valueOf(kilometers)).addParam(String.valueOf(apeVersion)).addParam(userPIN);
    }

    // A parameter must not hold a line break, which would split it into two fields.
    public ApeCommMsg addParam(String param) {
        msg.append('\n').append(param);
        return this;
    }

    // Free text (line breaks allowed) goes as Base64 of its UTF-8 bytes.
    public ApeCommMsg addParamBase64(String text) {
        return addParam(Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public String getTmcpMsgNoEOF() {
        return msg.toString();
    }

    public String getTmcpMsg() {
        return msg + "<EOF>";
    }

    public byte[] getTmcpBytes() {
        return getTmcpMsg().getBytes(StandardCharsets.UTF_8);
    }
}
