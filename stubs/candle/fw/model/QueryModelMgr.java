// Stand-in for the portal server's client model (candle.fw.model), which can't be had: the query model a request runs on.
// PBasedRequest asks nothing of it here.
package candle.fw.model;

public class QueryModelMgr {
    public static QueryModelMgr make() {
        return new QueryModelMgr();
    }
}
