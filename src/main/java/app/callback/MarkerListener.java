/*
 * Declares a listener type with no methods, so implementing it needs no code.
 */
package app.callback;

public interface MarkerListener {

}
