/*
 * Declares an empty public class whose only member is a public no-argument constructor.
 */
package in.shopview.rpsarcade;

public class DataBindingInfo {
    public DataBindingInfo()
    {

    }
}
