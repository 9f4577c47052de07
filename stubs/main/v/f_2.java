// Stand-in for AndroidX's notification action (minified name kept); nothing builds one.
package v;

public class f_2 {
}
