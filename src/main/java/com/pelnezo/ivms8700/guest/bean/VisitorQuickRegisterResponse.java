package com.pelnezo.ivms8700.guest.bean;

import org.simpleframework.xml.Root;

/**
 * 快速登记访客的应答(与登记应答相同)
 */
@Root
public class VisitorQuickRegisterResponse extends VisitorRegisterResponse {
}
