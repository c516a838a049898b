package com.ge.dspmicro.machinegateway.types;

/**
 * Stand-in for the machine gateway's value quality, which no registry serves: only the quality
 * that this adapter gives.
 */
public class PQuality {
    public enum QualityEnum {
        NOT_SUPPORTED;
    }
}
