package ads.rule

/**
 * Video ad display interface.
 */
interface VideoAds : Clearable
