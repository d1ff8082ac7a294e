package com.belvilor.aclive.util

import sdk.base.engine.message.MessageRegistry

/**
 * Looks up a message by key through the shared MessageRegistry.
 */
fun getMessage(key: Int) = MessageRegistry.getInstance().getMessage(key)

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
