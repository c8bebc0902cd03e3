// Stand-in for cloudinary-android's upload error (see com.cloudinary.android.MediaManager).
package com.cloudinary.android.callback;

/**
 * The code and description can be read only through toString here, while the library's ErrorInfo
 * offers getCode and getDescription.
 */
public class ErrorInfo {

    public static final int FILE_DOES_NOT_EXIST = 5;

    private final int code;
    private final String description;

    public ErrorInfo(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", description='" + description + "'}";
    }
}
