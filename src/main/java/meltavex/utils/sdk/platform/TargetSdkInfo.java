/*
 * Empty base class extended by PurchaseInfo; it adds no fields or methods.
 */
package meltavex.utils.sdk.platform;

public class TargetSdkInfo {
}
