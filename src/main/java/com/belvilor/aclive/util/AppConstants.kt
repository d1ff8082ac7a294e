package com.belvilor.aclive.util

import base.lib.core.message.MessageResolver

/**
 * Looks up a message by key through the shared MessageResolver.
 */
fun getMessage(key: Int) = MessageResolver.getInstance().getMessage(key)

/**
 * 默认分页数
 */
const val DEFAULT_LIMIT = 20

/**
 * 选取资源activity request code
 */
const val REQUEST_CODE_PICK = 0x201

/**
 * 拍照或录像request code
 */
const val REQUEST_CODE_CAPTURE = 0x202

const val SAVE_KEY = "TSC_SAVE_KEY"
