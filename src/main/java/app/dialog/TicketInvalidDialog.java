package app.dialog;

/** Shown when a pattern validation is refused: the ticket, its validity and why. */
public class TicketInvalidDialog extends ValidationAcceptedDialog {
}
