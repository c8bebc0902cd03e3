// Stand-in for autoimageslider's page animations (the library is not served here; see SliderView).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
