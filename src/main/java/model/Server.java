package model;

/**
 * The farm's server the collected data is sent to. toString() is the base URL of its web service,
 * ending with the path separator: protocol://address/webservice/
 */
public class Server {
    private String address;
    private String database;
    private String protocol;
    private String webserviceAddress;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getWebserviceAddress() {
        return webserviceAddress;
    }

    public void setWebserviceAddress(String webserviceAddress) {
        this.webserviceAddress = webserviceAddress;
    }

    @Override
    public String toString() {
        return protocol + "://" + address + "/" + webserviceAddress + "/";
    }
}
