// Stand-in for the portal server's client model (candle.fw.model), which can't be had: the common type of what a request
// is constrained by.
package candle.fw.model;

public abstract class PBased {
}
