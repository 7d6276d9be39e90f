/*
 * Declares a public class with no fields or methods.
 */
package vn.alvirix.util.testadsvideo;

public class AlvirixAdVideoView
{
}
