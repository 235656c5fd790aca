package net.talveren.asdk.unity;

/**
 * Wrapper that Unity receives: the request's guid and the payload, itself JSON text.
 */
public class UnityMessageParam {
    private String guid;
    private String param;

    public UnityMessageParam(String guid, String param) {
        this.guid = guid;
        this.param = param;
    }
}
