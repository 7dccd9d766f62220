/*
 * Unchecked exception with no message, thrown by FeedbackActivity when it cannot read its own
 * package version.
 */
package com.dorrerex.carleton.feedback;

public class FeedbackException extends RuntimeException {
}
