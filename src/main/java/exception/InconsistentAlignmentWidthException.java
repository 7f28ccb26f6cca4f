package exception;

/**
 * Indicates that the alignment file included sequences that weren't
 * the same length.
 */
@SuppressWarnings("serial")
public class InconsistentAlignmentWidthException extends Exception
{
	/**
	 * The message is passed unchanged to Exception and describes the mismatch.
	 */
	public InconsistentAlignmentWidthException(String s)
	{
		super(s);
	}
}
