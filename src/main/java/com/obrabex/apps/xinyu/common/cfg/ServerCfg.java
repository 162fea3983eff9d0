package com.obrabex.apps.xinyu.common.cfg;

/**
 * Where the backend is. It points at this machine, where the stand-in server of stubs/server runs.
 */
public class ServerCfg {
    /** Backend host: interfaces are at http://HOST:80/1/<interface>. */
    public static final String HOST = "127.0.0.1";
    /** Prefix of image paths, as CDN + "/" + path. */
    public static final String CDN = "http://" + HOST;
    /** Prefix of the pages that shares link to. */
    public static final String GMQ_SERVER = "http://" + HOST;
}
