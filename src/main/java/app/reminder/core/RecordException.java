/*
 * Checked exception for reminder record failures; the wrapping constructor keeps only the root's
 * message.
 */
package app.reminder.core;

final class RecordException extends Exception {
  RecordException(Exception root) {
    super(root.getMessage());
  }

  RecordException(String message) {
    super(message);
  }
}
