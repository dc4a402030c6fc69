package hu.lorvaza.twitter

/** What a successful Twitter call or sign-in hands to its callback. */
class TwitterResult<T>(@JvmField val data: T)
