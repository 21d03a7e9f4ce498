package classes;

import java.io.Serializable;

/**
 * A delivery order out of the warehouse. The balance enquiry screen only declares a field of this
 * type.
 */
public class DeliveryOrderOutDetails implements Serializable {

}
