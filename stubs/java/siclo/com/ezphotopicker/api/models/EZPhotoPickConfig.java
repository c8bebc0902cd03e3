// Stand-in for EZPhotoPick's configuration (the library is not served here).
package siclo.com.ezphotopicker.api.models;

public class EZPhotoPickConfig {
    public PhotoSource photoSource;
    public boolean isAllowMultipleSelect;
    public boolean needToAddToGallery;
}
