/*
 * Holds the rows of EXPLAIN's single result; the test expects the first column of the first row to
 * name the table.
 */
package com.quabevel.pro.platform.commonapi.query.plan.representation;

import com.quabevel.pro.platform.commonapi.query.execution.model.ProviderResultSet;

import java.util.Collection;

import lombok.Value;

/**
 * The rows that the platform's EXPLAIN returned for a query.
 */
@Value
public class QueryPlanDataProviderResultRepresentation {
    Collection<ProviderResultSet.ProviderResultRow> rows;
}
