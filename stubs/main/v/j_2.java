// Stand-in for AndroidX's big-text notification style (minified name kept): b is the text.
package v;

public class j_2 {
    public CharSequence b;
}
