/*
 * Checked exception pairing a message with the Field it concerns.
 */
package welnovio.wizard;

public class WizardException extends Exception {

  Field _field;

  public WizardException(String s, Field f) {
    super(s);
    _field = f;
  }

  public Field getField() {
    return _field;
  }

}
