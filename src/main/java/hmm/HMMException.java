/*
 * Checked exception for the hmm package; its package-private constructors let only code in package
 * hmm create it, with or without a message.
 */
package hmm;

@SuppressWarnings("ClassCanBeRecord")
public class HMMException extends Exception {

    HMMException() {
    }

    HMMException(final String s) {
        super(s);
    }
}
