// Stand-in for the ROM permission SDK's AutoPermission: a permission the automation would open (none here).
package com.test.rommatch.entity;

public class AutoPermission {
}
