package device;

/**
 * Answer of the SDK server's device mutations (device info, adid); no caller reads it.
 */
public class DeviceMutationData {
}
