// Stand-in for autoimageslider's indicator animations (the library is not served here; see SliderView).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations {
    WORM
}
