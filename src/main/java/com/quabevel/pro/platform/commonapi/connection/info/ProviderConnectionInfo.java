/*
 * Both values go unchanged to DriverManager.getConnection; applying overrides replaces the whole
 * instance with one built on a copied Properties.
 */
package com.quabevel.pro.platform.commonapi.connection.info;

import java.util.Properties;

import lombok.Value;

/**
 * The JDBC URL and the connection properties: user, password and driver settings.
 */
@Value
public class ProviderConnectionInfo {
    String url;
    Properties properties;
}
