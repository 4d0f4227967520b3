// Stand-in of the form platform: how a distributed cache stays available (nothing to choose here).
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
