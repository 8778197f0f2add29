package net.daltevia.locationcheck.utils;

/**
 * The list screens each hold one of these; their alerts are built by their own showAlertDialog.
 */
public class AlertDialogManager {
}
