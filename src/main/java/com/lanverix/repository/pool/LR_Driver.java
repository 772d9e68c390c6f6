package com.lanverix.repository.pool;

/**
 * The repository's pooled driver; DashboardProcess only declares a field of it.
 */
public class LR_Driver {
}
