// Stand-in for the maker's utility library (candle.kjr.util), which can't be had: thrown when CRYPTO can't do its work.
package candle.kjr.util;

public class CryptoFailedException extends Exception {
    public CryptoFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
