/*
 * Abstract base that gives records a public tag and timestamp, set through plain setters.
 */
package account;

/**
 * 带标签和时间戳的记录基类
 */

public abstract class BaseRecord {
    public long timestamp;
    public String tag;

    public BaseRecord() {

    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
