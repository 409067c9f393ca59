/*
 * Declares an empty class with no fields or methods.
 */
package norverio.asoftventas;

public class NameValuePair {
}
