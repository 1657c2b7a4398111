/*
 * Defines the full name of the app's NNI_MESSAGE permission as a constant.
 */
package com.milevo.sk10375;

public final class Manifest {
    public static final class permission {
        public static final String NNI_MESSAGE="com.milevo.sk10375.permission.NNI_MESSAGE";
    }
}
