package com.ge.dspmicro.machinegateway.api.adapter;

/**
 * Stand-in for the machine gateway's adapter description, which no registry serves.
 */
public class MachineAdapterInfo {
    private String name;
    private String adapterType;
    private String description;
    private String version;

    public MachineAdapterInfo(String name, String adapterType, String description, String version) {
        this.name = name;
        this.adapterType = adapterType;
        this.description = description;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getAdapterType() {
        return adapterType;
    }

    public String getDescription() {
        return description;
    }

    public String getVersion() {
        return version;
    }
}
