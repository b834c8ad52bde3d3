<?php
/*
 * Stand-in for the app's server script Apis.php, which can't be had here. A small working
 * replacement for local runs and tests, started with PHP's built-in server:
 *   DIGIFE_DATA=/tmp/digife.json php -S 127.0.0.1:8080 stubs/server/Apis.php
 * The Action query parameter picks the operation. Data lives in the JSON file named by
 * DIGIFE_DATA (default: data.json beside this script), which starts as a copy of seed.json;
 * uploaded pictures go to an uploads folder beside it and are served back by this script.
 */

$dataFile = getenv('DIGIFE_DATA') ?: __DIR__ . '/data.json';
$uploads = dirname($dataFile) . '/uploads';

$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);
if (strpos($path, '/uploads/') === 0) {
    $file = $uploads . '/' . basename($path);
    if (!is_file($file)) {
        http_response_code(404);
        exit;
    }
    header('Content-Type: image/jpeg');
    readfile($file);
    exit;
}

if (!is_file($dataFile)) {
    copy(__DIR__ . '/seed.json', $dataFile);
}
$db = json_decode(file_get_contents($dataFile), true);

header('Content-Type: application/json');

function answer($fields, $message = 'Success', $response = 1)
{
    echo json_encode($fields + ['message' => $message, 'response' => $response]);
    exit;
}

function refuse($message)
{
    answer([], $message, 0);
}

function save()
{
    global $db, $dataFile;
    file_put_contents($dataFile, json_encode($db, JSON_PRETTY_PRINT));
}

function field($name)
{
    return isset($_POST[$name]) ? trim($_POST[$name]) : '';
}

function required($names)
{
    foreach ($names as $name) {
        if (field($name) === '') {
            refuse("Missing $name");
        }
    }
}

function &engineer($id)
{
    global $db;
    foreach ($db['engineers'] as &$engineer) {
        if ((string)$engineer['id'] === (string)$id) {
            return $engineer;
        }
    }
    refuse('Engineer not found');
}

function emailTaken($email, $exceptId)
{
    global $db;
    foreach ($db['engineers'] as $engineer) {
        if (strcasecmp($engineer['email'], $email) == 0 && (string)$engineer['id'] !== (string)$exceptId) {
            return true;
        }
    }
    return false;
}

function nameOf($list, $id)
{
    foreach ($list as $item) {
        if ((string)$item['id'] === (string)$id) {
            return $item['name'];
        }
    }
    return '';
}

/** The place's children as parallel id and name lists. */
function children($list, $parentKey, $parentId)
{
    $ids = [];
    $names = [];
    foreach ($list as $item) {
        if ((string)$item[$parentKey] === (string)$parentId) {
            $ids[] = (string)$item['id'];
            $names[] = $item['name'];
        }
    }
    return [$ids, $names];
}

/** This engineer's jobs whose assignment status is one of $statuses, each with that status. */
function jobsOf($engineerId, $statuses)
{
    global $db;
    $jobs = [];
    foreach ($db['assignments'] as $assignment) {
        if ((string)$assignment['field_engineer_id'] === (string)$engineerId && in_array($assignment['status'], $statuses)) {
            foreach ($db['jobs'] as $job) {
                if ($job['job_id'] === $assignment['job_id']) {
                    $jobs[] = ['status' => $assignment['status']] + $job;
                }
            }
        }
    }
    if (!$jobs) {
        refuse('No jobs found');
    }
    answer(['data' => $jobs]);
}

function assign($status, $message)
{
    global $db;
    required(['field_engineer_id', 'job_id']);
    engineer(field('field_engineer_id'));
    $found = false;
    foreach ($db['jobs'] as $job) {
        $found = $found || ($job['job_id'] === field('job_id') && $job['status'] === 'Open');
    }
    if (!$found) {
        refuse('Job not available');
    }
    foreach ($db['assignments'] as $assignment) {
        if ((string)$assignment['field_engineer_id'] === field('field_engineer_id') && $assignment['job_id'] === field('job_id')) {
            refuse('You have already responded to this job');
        }
    }
    $db['assignments'][] = ['field_engineer_id' => field('field_engineer_id'), 'job_id' => field('job_id'), 'status' => $status];
    save();
    answer([], $message);
}

switch (isset($_GET['Action']) ? $_GET['Action'] : '') {
    case 'registration_step1':
        required(['first_name', 'last_name', 'email', 'mobile_number']);
        if (emailTaken(field('email'), '')) {
            refuse('Email already registered');
        }
        $id = 1;
        foreach ($db['engineers'] as $engineer) {
            $id = max($id, $engineer['id'] + 1);
        }
        $db['engineers'][] = [
            'id' => $id, 'first_name' => field('first_name'), 'last_name' => field('last_name'),
            'email' => field('email'), 'mobile_number' => field('mobile_number'), 'password' => '',
            'country_id' => '', 'state_id' => '', 'city_id' => '', 'postal_code' => '', 'address1' => '',
            'address2' => '', 'service_level' => '', 'portfolio_url' => '', 'profile_image' => '',
            'latitude' => '0', 'longitude' => '0',
        ];
        save();
        answer(['field_engineer_id' => $id], 'Step 1 completed');

    case 'registration_step2':
        required(['field_engineer_id', 'country', 'state', 'city', 'postal_code', 'address1', 'service_level', 'password', 'confirm_password']);
        if (field('password') !== field('confirm_password')) {
            refuse('Password and confirm password must be the same');
        }
        $engineer = &engineer(field('field_engineer_id'));
        $engineer = array_merge($engineer, [
            'country_id' => field('country'), 'state_id' => field('state'), 'city_id' => field('city'),
            'postal_code' => field('postal_code'), 'address1' => field('address1'), 'address2' => field('address2'),
            'service_level' => field('service_level'), 'portfolio_url' => field('portfolio_url'), 'password' => field('password'),
        ]);
        save();
        answer([], 'Registration completed');

    case 'signin':
        required(['email', 'password']);
        foreach ($db['engineers'] as $engineer) {
            if (strcasecmp($engineer['email'], field('email')) == 0 && $engineer['password'] !== '' && $engineer['password'] === field('password')) {
                answer(['id' => [(string)$engineer['id']]], 'Login successful');
            }
        }
        refuse('Invalid email or password');

    case 'forgot_password':
        required(['email']);
        if (!emailTaken(field('email'), '')) {
            refuse('Email not registered');
        }
        answer([], 'A reset link has been sent to your email');

    case 'reset_password':
        required(['id', 'old_password', 'new_password', 'confirm_password']);
        $engineer = &engineer(field('id'));
        if ($engineer['password'] !== field('old_password')) {
            refuse('Old password is incorrect');
        }
        if (field('new_password') !== field('confirm_password')) {
            refuse('New and confirm password must be the same');
        }
        $engineer['password'] = field('new_password');
        save();
        answer([], 'Password changed');

    case 'my_profile':
        required(['id']);
        $engineer = engineer(field('id'));
        $fields = [];
        foreach (['address1', 'address2', 'city_id', 'country_id', 'state_id', 'portfolio_url', 'email', 'first_name',
                     'last_name', 'mobile_number', 'postal_code', 'profile_image', 'service_level', 'latitude', 'longitude'] as $key) {
            $fields[$key] = (string)$engineer[$key];
        }
        $fields['country_name'] = nameOf($db['countries'], $engineer['country_id']);
        $fields['state_name'] = nameOf($db['states'], $engineer['state_id']);
        $fields['city_name'] = nameOf($db['cities'], $engineer['city_id']);
        answer($fields);

    case 'edit_profile':
        required(['id', 'first_name', 'last_name', 'email', 'mobile_number', 'country', 'state', 'city', 'postal_code', 'address1', 'service_level']);
        $engineer = &engineer(field('id'));
        if (emailTaken(field('email'), $engineer['id'])) {
            refuse('Email already registered');
        }
        foreach (['first_name', 'last_name', 'email', 'mobile_number', 'postal_code', 'address1', 'address2', 'service_level', 'portfolio_url'] as $key) {
            $engineer[$key] = field($key);
        }
        $engineer['country_id'] = field('country');
        $engineer['state_id'] = field('state');
        $engineer['city_id'] = field('city');
        if (isset($_FILES['profile_picture']) && $_FILES['profile_picture']['error'] === UPLOAD_ERR_OK) {
            @mkdir($uploads, 0777, true);
            $name = $engineer['id'] . '_' . time() . '.jpg';
            move_uploaded_file($_FILES['profile_picture']['tmp_name'], "$uploads/$name");
            $engineer['profile_image'] = 'http://' . $_SERVER['HTTP_HOST'] . "/uploads/$name";
        }
        save();
        answer([], 'Profile updated');

    case 'get_latitude_longitude':
        required(['field_engineer_id', 'latitude', 'longitude']);
        $engineer = &engineer(field('field_engineer_id'));
        $engineer['latitude'] = field('latitude');
        $engineer['longitude'] = field('longitude');
        save();
        answer([], 'Location saved');

    case 'get_countries':
        answer(['countries_id' => array_map('strval', array_column($db['countries'], 'id')),
            'countries_name' => array_column($db['countries'], 'name')]);

    case 'get_states':
        list($ids, $names) = children($db['states'], 'country_id', field('country_id'));
        if (!$ids) {
            refuse('No states found');
        }
        answer(['state_id' => $ids, 'state_name' => $names]);

    case 'get_cities':
        // A state without cities answers without the lists, which the app reports as no city data.
        list($ids, $names) = children($db['cities'], 'state_id', field('state_id'));
        answer($ids ? ['city_id' => $ids, 'city_name' => $names] : [], $ids ? 'Success' : 'No cities found');

    case 'get_service_level_data':
        answer(['data' => $db['service_levels']]);

    case 'jobs_alert':
        required(['field_engineer_id']);
        engineer(field('field_engineer_id'));
        $answered = [];
        foreach ($db['assignments'] as $assignment) {
            if ((string)$assignment['field_engineer_id'] === field('field_engineer_id')) {
                $answered[] = $assignment['job_id'];
            }
        }
        $jobs = [];
        foreach ($db['jobs'] as $job) {
            if ($job['status'] === 'Open' && !in_array($job['job_id'], $answered)) {
                $jobs[] = $job;
            }
        }
        if (!$jobs) {
            refuse('No job alerts');
        }
        answer(['data' => $jobs]);

    case 'applied_job':
        assign('Applied', 'Applied for the job');

    case 'reject_job':
        assign('Rejected', 'Job rejected');

    case 'ongoing_jobs':
        jobsOf(field('field_engineer_id'), ['Applied', 'Selected', 'In-Process']);

    case 'completed_jobs':
        jobsOf(field('field_engineer_id'), ['Completed']);

    case 'cancelled_jobs':
        jobsOf(field('field_engineer_id'), ['Cancelled']);

    case 'notifications':
        $list = [];
        foreach ($db['notifications'] as $notification) {
            if ((string)$notification['field_engineer_id'] === field('field_engineer_id')) {
                $list[] = ['date' => $notification['date'], 'description' => $notification['description'], 'title' => $notification['title']];
            }
        }
        // The app reads this response code as a string.
        answer(['data' => $list], $list ? 'Success' : 'No notifications', $list ? '1' : '0');

    case 'privacy_policy':
        answer(['content' => $db['privacy_policy']]);

    case 'terms_and_condition':
        answer(['content' => $db['terms_and_condition']]);

    default:
        refuse('Unknown action');
}
