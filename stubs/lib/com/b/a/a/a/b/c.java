package com.b.a.a.a.b;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/** Stand-in under the name the app calls: Universal Image Loader's MD5 cache file names. */
public class c extends Md5FileNameGenerator {
}
