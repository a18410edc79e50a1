/* Stand-in for the MSA OAID SDK's ID supplier (see MdidSdkHelper). */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
