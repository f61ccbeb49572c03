package com.velvoria.oneshotmc

//true = включить рекламу
const val usingAds = false
