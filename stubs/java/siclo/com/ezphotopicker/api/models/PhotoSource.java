// Stand-in for EZPhotoPick's photo source (the library is not served here).
package siclo.com.ezphotopicker.api.models;

public enum PhotoSource {
    GALLERY, CAMERA
}
