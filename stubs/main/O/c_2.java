// Stand-in for AndroidX data binding's observable boolean (minified name kept): k is its value.
package O;

public class c_2 {
    public boolean k;
}
