/*
 * Carries one queued update as a plain bean filled through setters: the empty constructor leaves
 * databaseId at 0 and both strings null, and nothing checks what the setters receive, so the text
 * is kept exactly as given.
 */
package classes;

/**
 * One row of the UpdatedJobs table: an order update queued while offline. orderId holds the
 * order ids as JSON array text, orderJson the batch update body to send.
 */
public class OrderDatabase {

    private int databaseId;
    private String orderId;
    private String orderJson;

    public OrderDatabase() {

    }

    public int getDatabaseId() {
        return databaseId;
    }

    public void setDatabaseId(int databaseId) {
        this.databaseId = databaseId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderJson() {
        return orderJson;
    }

    public void setOrderJson(String orderJson) {
        this.orderJson = orderJson;
    }
}
